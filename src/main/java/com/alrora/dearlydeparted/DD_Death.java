/*
 * Holds one death record as filled by DD_API.saveDeath. The constructor sets every string to empty
 * and media to an empty Vector, so absent optional values compare equal to "" in DD_DetailsPage.
 * birthDate and deathDate stay null until parsed, and the details page shows null dates as N/A.
 */
package com.alrora.dearlydeparted;

import java.util.Date;
import java.util.Vector;

public class DD_Death{
    /**
     * This is how deaths are stored in memory.
     */
        String name;
        String occupation;
        String ageAtDeath;
        Date birthDate;
        Date deathDate;
        String causeOfDeath;
        String bornLocation;
        String deathLocation;
        String restingPlace;
        String commentary;
        String podcast;
        String youtube;
        String website;
        String publishDate;
        Vector media;
        String imgAttr;

        public DD_Death(){
            name = "";
            occupation = "";
            ageAtDeath = "";
            causeOfDeath = "";
            bornLocation = "";
            deathLocation = "";
            restingPlace = "";
            commentary = "";
            podcast = "";
            youtube = "";
            website = "";
            publishDate = "";
            imgAttr = "";
            media = new Vector();
        }
}
