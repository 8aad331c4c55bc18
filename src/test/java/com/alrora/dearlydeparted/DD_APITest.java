package com.alrora.dearlydeparted;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DD_APITest {

    static JSONObject required() throws Exception {
        return new JSONObject().put("name", "Ada One").put("occupation", "Poet").put("ageAtDeath", "90")
                .put("birthDate", "1930-01-02T00:00:00.000Z").put("deathDate", "2020-03-14T00:00:00.000Z")
                .put("causeOfDeath", "Old age").put("bornLocation", "Here").put("deathLocation", "There")
                .put("restingPlace", "Hill").put("publishDate", "2020-03-14")
                .put("media", new JSONArray().put(new JSONObject().put("url", "http://a/1.png")));
    }

    @Before
    public void clearCache() {
        DD_Dictionary.deathMap.clear();
    }

    @Test
    public void everyKeyIsReadAndTheRecordCachedByPublishDate() throws Exception {
        JSONObject record = required().put("comments", "A life.").put("podcast_url", "p").put("youtube_url", "y")
                .put("website_url", "w").put("image_attribution", "Photo: Ann");
        record.getJSONArray("media").put("not an entry").put(new JSONObject().put("url", "http://a/2.png"));
        DD_Death death = DD_API.saveDeath(record);
        assertEquals(Arrays.asList("Ada One", "Poet", "90", "Old age", "Here", "There", "Hill", "2020-03-14"),
                Arrays.asList(death.name, death.occupation, death.ageAtDeath, death.causeOfDeath,
                        death.bornLocation, death.deathLocation, death.restingPlace, death.publishDate));
        assertEquals(Arrays.asList("A life.", "p", "y", "w", "Photo: Ann"),
                Arrays.asList(death.commentary, death.podcast, death.youtube, death.website, death.imgAttr));
        assertEquals(Arrays.asList("http://a/1.png", "http://a/2.png"), death.media);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1930-01-02"), death.birthDate);
        assertSame(death, DD_Dictionary.deathMap.get("2020-03-14"));
    }

    @Test
    public void optionalKeysAndABadDateAreLeftEmpty() throws Exception {
        DD_Death death = DD_API.saveDeath(required().put("birthDate", "unknown"));
        assertNull(death.birthDate);
        assertNotNull(death.deathDate);
        assertEquals("Hill", death.restingPlace);
        assertEquals("", death.commentary + death.podcast + death.youtube + death.website + death.imgAttr);
        assertSame(death, DD_Dictionary.deathMap.get("2020-03-14"));
    }

    @Test
    public void aRecordThatBreaksOffKeepsWhatWasReadAndIsNotCached() throws Exception {
        JSONObject record = required();
        record.remove("restingPlace");
        DD_Death death = DD_API.saveDeath(record);
        assertEquals("Ada One", death.name);
        assertEquals("", death.occupation);
        assertTrue(death.media.isEmpty());

        record = required().put("comments", "A life.").put("image_attribution", "Photo: Ann");
        record.remove("media");
        death = DD_API.saveDeath(record);
        assertEquals("A life.", death.commentary);
        assertEquals("", death.imgAttr);
        assertTrue(DD_Dictionary.deathMap.isEmpty());
    }
}
