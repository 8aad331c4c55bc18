/*
 * Shows one death's details in a fragment and chooses which commentary and link rows are visible.
 * newInstance stores the page number and date in the arguments, and onCreate reads them back.
 * onCreateView binds the text views, wires the three link labels to their open methods, and passes
 * the date and this fragment to DD_Service.deathForDetail. updateFields, which DD_API's
 * onPostExecute also calls, fills the text and stores the link URLs, then runs updateCommentary to
 * lay out the box. Clicking a link label sends its stored URL in a view intent.
 */
package com.alrora.dearlydeparted;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class DD_DetailsPage extends Fragment {
    TextView name;
    TextView occupation;
    TextView age;
    TextView birthDate;
    TextView deathDate;
    TextView causeOfDeath;
    TextView bornLocation;
    TextView diedLocation;
    TextView restingPlace;
    TextView commentBox;
    TextView youtube;
    TextView podcast;
    TextView website;
    /**
     * Link targets, set by updateFields only when the record has a non-empty value; the open
     * methods parse whatever value is stored here.
     */
    String youUrl;
    String podUrl;
    String webUrl;
    /**
     * Containers bound in onCreateView; updateCommentary shows or hides them and looks up every
     * link row inside box.
     */
    View box;
    View top;
    View bottom;
    private int page;
    private String date;

    /**
     * The arguments go in a Bundle rather than constructor parameters, so the framework can
     * recreate the fragment with them; the keys someInt and Date must match those read in
     * onCreate.
     */
    public static DD_DetailsPage newInstance(int page, String date) {
        /**
         * Used to separate the page we're on and the date we're querying.
         */
        DD_DetailsPage fragment = new DD_DetailsPage();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("Date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from newInstance, since getArguments() returns null when no
        // arguments were set; a missing someInt key gives page 0.
        page = getArguments().getInt("someInt", 0);
        date = getArguments().getString("Date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dddetails_page, container, false);
        // These references must be bound before the request below, because updateFields writes
        // into them.
        name = (TextView) view.findViewById(R.id.name);
        occupation = (TextView) view.findViewById(R.id.occupation);
        age = (TextView) view.findViewById(R.id.age);
        birthDate = (TextView) view.findViewById(R.id.birthDate);
        deathDate = (TextView) view.findViewById(R.id.deathDate);
        causeOfDeath = (TextView) view.findViewById(R.id.causeOfDeath);
        bornLocation = (TextView) view.findViewById(R.id.bornLocation);
        diedLocation = (TextView) view.findViewById(R.id.diedLocation);
        restingPlace = (TextView) view.findViewById(R.id.restingPlace);
        commentBox = (TextView) view.findViewById(R.id.commentary);
        youtube = (TextView) view.findViewById(R.id.youtubeUrl);
        podcast = (TextView) view.findViewById(R.id.podcastUrl);
        website = (TextView) view.findViewById(R.id.websiteUrl);
        // Each listener delegates to an open method that reads the URL field stored by
        // updateFields.
        youtube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openYouUrl(view);
            }
        });

        podcast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openPodUrl(view);
            }
        });

        website.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openWebUrl(view);
            }
        });

        box = view.findViewById(R.id.commentaryBox);
        top = view.findViewById(R.id.top);
        bottom = view.findViewById(R.id.bottom);


        // Called last, once every view reference and listener is in place, and passes this
        // fragment, whose updateFields writes into the views bound above.
        DD_Service.deathForDetail(date, this);
        return view;
    }

    /**
     * Ignores a null record, which DD_API passes after a failed request, and leaves the views as
     * they are. Required fields are always written; commentary and link labels are written only
     * when non-empty, so the layout's own text remains for missing ones.
     */
    public void updateFields(DD_Death toDisplay){
        if (toDisplay != null) {
            name.setText(toDisplay.name);
            occupation.setText(toDisplay.occupation);
            age.setText(toDisplay.ageAtDeath);

            SimpleDateFormat converter;
            // Formats as two-digit month, two-digit day and four-digit year separated by dots, in
            // the device's default time zone.
            converter = new SimpleDateFormat("MM.dd.yyyy");
            // N/A stays when a date is null, which happens when saveDeath could not parse it.
            String bDate = "N/A";
            String dDate = "N/A";
            if (toDisplay.birthDate != null) {
                bDate = converter.format(toDisplay.birthDate);
            }
            if (toDisplay.deathDate != null) {
                dDate =
                        converter.format(toDisplay.deathDate);
            }
            // Comparing against "" relies on DD_Death starting these strings as empty; commentary
            // left unset keeps the layout's text, whose length updateCommentary then measures.
            if (!"".equals(toDisplay.commentary)) {
                commentBox.setText(toDisplay.commentary);
            }
            // The label text changes only when a URL exists; updateCommentary decides each link
            // row's visibility from these label texts.
            if (!"".equals(toDisplay.podcast)) {
                podUrl = toDisplay.podcast;
                podcast.setText("View Related Podcast");
            }

            if (!"".equals(toDisplay.youtube)) {
                youUrl = toDisplay.youtube;
                youtube.setText("View Related Youtube");
            }
            if (!"".equals(toDisplay.website)) {
                webUrl = toDisplay.website;
                website.setText("View Related Content");
            }

            birthDate.setText(bDate);
            deathDate.setText(dDate);
            causeOfDeath.setText(toDisplay.causeOfDeath);
            bornLocation.setText(toDisplay.bornLocation);
            diedLocation.setText(toDisplay.deathLocation);
            restingPlace.setText(toDisplay.restingPlace);
            // Must run after the text above is set, because its choices come from the current
            // commentary and link label texts.
            updateCommentary();

        }
    }

    /**
     * Sets visibility inside the commentary box from the commentary length and the three link
     * labels. The outer split is empty or non-empty commentary; within each, YouTube is checked
     * first, then podcast, then website. Each link row is two button views plus a URL label, and
     * whichever row is shown first decides which divider lines appear.
     */
    public void updateCommentary(){
        // Empty commentary: the commentary text and its divider are hidden, and the first visible
        // link row gets no divider above it.
        if(commentBox.getText().length() == 0){
            box.findViewById(R.id.commentary).setVisibility(View.GONE);
            box.findViewById(R.id.underline1).setVisibility(View.GONE);
            if(youtube.getText() != ""){
                // With a YouTube label, the box, top and bottom are shown, then the podcast and
                // website rows are decided in turn.
                box.findViewById(R.id.commentaryBox).setVisibility(View.VISIBLE);
                box.findViewById(R.id.youtubebutton1).setVisibility(View.VISIBLE);
                box.findViewById(R.id.youtubebutton2).setVisibility(View.VISIBLE);
                box.findViewById(R.id.youtubeUrl).setVisibility(View.VISIBLE);
                // top and bottom carry these ids themselves, and View.findViewById returns the
                // view itself when its id matches, so these calls act on top and bottom directly.
                top.findViewById(R.id.top).setVisibility(View.VISIBLE);
                bottom.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                // The podcast row follows YouTube with underline2 as its divider; the website row
                // follows the same rule one level deeper with underline3.
                if(podcast.getText() != ""){
                    box.findViewById(R.id.underline2).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.podcastbutton1).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.podcastbutton2).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.podcastUrl).setVisibility(View.VISIBLE);
                    if(website.getText() != ""){
                        box.findViewById(R.id.underline3).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websitebutton1).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websitebutton2).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websiteUrl).setVisibility(View.VISIBLE);
                    }
                    else{
                        box.findViewById(R.id.underline3).setVisibility(View.GONE);
                        box.findViewById(R.id.websitebutton1).setVisibility(View.GONE);
                        box.findViewById(R.id.websitebutton2).setVisibility(View.GONE);
                        box.findViewById(R.id.websiteUrl).setVisibility(View.GONE);
                    }

                }
                else{
                    // No podcast label: its row and divider are hidden, and the website row
                    // follows YouTube directly, keeping underline3.
                    if(website.getText() != ""){
                        box.findViewById(R.id.underline2).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastbutton1).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastbutton2).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastUrl).setVisibility(View.GONE);
                        box.findViewById(R.id.underline3).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websitebutton1).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websitebutton2).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websiteUrl).setVisibility(View.VISIBLE);
                    }
                    else{
                        // Only the YouTube row remains visible.
                        box.findViewById(R.id.underline2).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastbutton1).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastbutton2).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastUrl).setVisibility(View.GONE);
                        box.findViewById(R.id.underline3).setVisibility(View.GONE);
                        box.findViewById(R.id.websitebutton1).setVisibility(View.GONE);
                        box.findViewById(R.id.websitebutton2).setVisibility(View.GONE);
                        box.findViewById(R.id.websiteUrl).setVisibility(View.GONE);
                    }
                }
            }
            else if(podcast.getText() != ""){
                box.findViewById(R.id.commentaryBox).setVisibility(View.VISIBLE);
                box.findViewById(R.id.podcastbutton1).setVisibility(View.VISIBLE);
                box.findViewById(R.id.podcastbutton2).setVisibility(View.VISIBLE);
                box.findViewById(R.id.podcastUrl).setVisibility(View.VISIBLE);
                top.findViewById(R.id.top).setVisibility(View.VISIBLE);
                bottom.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                if(website.getText() != ""){
                    box.findViewById(R.id.underline3).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.websitebutton1).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.websitebutton2).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.websiteUrl).setVisibility(View.VISIBLE);
                }
                else{
                    box.findViewById(R.id.underline3).setVisibility(View.GONE);
                    box.findViewById(R.id.websitebutton1).setVisibility(View.GONE);
                    box.findViewById(R.id.websitebutton2).setVisibility(View.GONE);
                    box.findViewById(R.id.websiteUrl).setVisibility(View.GONE);
                }
                    box.findViewById(R.id.underline2).setVisibility(View.GONE);
                    box.findViewById(R.id.youtubebutton1).setVisibility(View.GONE);
                    box.findViewById(R.id.youtubebutton2).setVisibility(View.GONE);
                    box.findViewById(R.id.youtubeUrl).setVisibility(View.GONE);
            }
            else if(website.getText() != ""){
                box.findViewById(R.id.commentaryBox).setVisibility(View.VISIBLE);
                box.findViewById(R.id.websitebutton1).setVisibility(View.VISIBLE);
                box.findViewById(R.id.websitebutton2).setVisibility(View.VISIBLE);
                box.findViewById(R.id.websiteUrl).setVisibility(View.VISIBLE);
                top.findViewById(R.id.top).setVisibility(View.VISIBLE);
                bottom.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                box.findViewById(R.id.underline2).setVisibility(View.GONE);
                box.findViewById(R.id.youtubebutton1).setVisibility(View.GONE);
                box.findViewById(R.id.youtubebutton2).setVisibility(View.GONE);
                box.findViewById(R.id.youtubeUrl).setVisibility(View.GONE);
                box.findViewById(R.id.underline3).setVisibility(View.GONE);
                box.findViewById(R.id.podcastbutton1).setVisibility(View.GONE);
                box.findViewById(R.id.podcastbutton2).setVisibility(View.GONE);
                box.findViewById(R.id.podcastUrl).setVisibility(View.GONE);
            }
            else{
                // No commentary and no link label: the whole box with its top and bottom parts is
                // hidden.
                top.findViewById(R.id.top).setVisibility(View.GONE);
                bottom.findViewById(R.id.bottom).setVisibility(View.GONE);
                box.findViewById(R.id.commentaryBox).setVisibility(View.GONE);
            }

        }
        else {
            // Commentary present: the box, its top and bottom and the commentary text are shown,
            // and the first link row below gets a divider.
            box.findViewById(R.id.commentaryBox).setVisibility(View.VISIBLE);
            top.findViewById(R.id.top).setVisibility(View.VISIBLE);
            bottom.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            box.findViewById(R.id.commentary).setVisibility(View.VISIBLE);
            // YouTube first: underline1 separates it from the commentary, and podcast and website
            // follow with underline2 and underline3 as in the empty-commentary cascade.
            if(youtube.getText() != ""){
                box.findViewById(R.id.underline1).setVisibility(View.VISIBLE);
                box.findViewById(R.id.youtubebutton1).setVisibility(View.VISIBLE);
                box.findViewById(R.id.youtubebutton2).setVisibility(View.VISIBLE);
                box.findViewById(R.id.youtubeUrl).setVisibility(View.VISIBLE);
                if(podcast.getText() != ""){
                    box.findViewById(R.id.underline2).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.podcastbutton1).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.podcastbutton2).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.podcastUrl).setVisibility(View.VISIBLE);
                    if(website.getText() != ""){
                        box.findViewById(R.id.underline3).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websitebutton1).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websitebutton2).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websiteUrl).setVisibility(View.VISIBLE);
                    }
                    else{
                        box.findViewById(R.id.underline3).setVisibility(View.GONE);
                        box.findViewById(R.id.websitebutton1).setVisibility(View.GONE);
                        box.findViewById(R.id.websitebutton2).setVisibility(View.GONE);
                        box.findViewById(R.id.websiteUrl).setVisibility(View.GONE);
                    }

                }
                else{
                    if(website.getText() != ""){
                        box.findViewById(R.id.underline2).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastbutton1).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastbutton2).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastUrl).setVisibility(View.GONE);
                        box.findViewById(R.id.underline3).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websitebutton1).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websitebutton2).setVisibility(View.VISIBLE);
                        box.findViewById(R.id.websiteUrl).setVisibility(View.VISIBLE);
                    }
                    else{
                        box.findViewById(R.id.underline2).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastbutton1).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastbutton2).setVisibility(View.GONE);
                        box.findViewById(R.id.podcastUrl).setVisibility(View.GONE);
                        box.findViewById(R.id.underline3).setVisibility(View.GONE);
                        box.findViewById(R.id.websitebutton1).setVisibility(View.GONE);
                        box.findViewById(R.id.websitebutton2).setVisibility(View.GONE);
                        box.findViewById(R.id.websiteUrl).setVisibility(View.GONE);
                    }
                }
            }
            else if(podcast.getText() != ""){
                // Podcast as first link: it takes underline1 under the commentary, while
                // underline2 and the YouTube row are hidden.
                box.findViewById(R.id.underline1).setVisibility(View.VISIBLE);
                box.findViewById(R.id.podcastbutton1).setVisibility(View.VISIBLE);
                box.findViewById(R.id.podcastbutton2).setVisibility(View.VISIBLE);
                box.findViewById(R.id.podcastUrl).setVisibility(View.VISIBLE);
                if(website.getText() != ""){
                    box.findViewById(R.id.underline3).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.websitebutton1).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.websitebutton2).setVisibility(View.VISIBLE);
                    box.findViewById(R.id.websiteUrl).setVisibility(View.VISIBLE);
                }
                else{
                    box.findViewById(R.id.underline3).setVisibility(View.GONE);
                    box.findViewById(R.id.websitebutton1).setVisibility(View.GONE);
                    box.findViewById(R.id.websitebutton2).setVisibility(View.GONE);
                    box.findViewById(R.id.websiteUrl).setVisibility(View.GONE);
                }
                box.findViewById(R.id.underline2).setVisibility(View.GONE);
                box.findViewById(R.id.youtubebutton1).setVisibility(View.GONE);
                box.findViewById(R.id.youtubebutton2).setVisibility(View.GONE);
                box.findViewById(R.id.youtubeUrl).setVisibility(View.GONE);

            }
            else if(website.getText() != ""){
                // Website as the only link: underline3 is kept as its divider while underline1 and
                // the other two rows are hidden.
                box.findViewById(R.id.underline3).setVisibility(View.VISIBLE);
                box.findViewById(R.id.websitebutton1).setVisibility(View.VISIBLE);
                box.findViewById(R.id.websitebutton2).setVisibility(View.VISIBLE);
                box.findViewById(R.id.websiteUrl).setVisibility(View.VISIBLE);
                box.findViewById(R.id.underline1).setVisibility(View.GONE);
                box.findViewById(R.id.youtubebutton1).setVisibility(View.GONE);
                box.findViewById(R.id.youtubebutton2).setVisibility(View.GONE);
                box.findViewById(R.id.youtubeUrl).setVisibility(View.GONE);
                box.findViewById(R.id.underline2).setVisibility(View.GONE);
                box.findViewById(R.id.podcastbutton1).setVisibility(View.GONE);
                box.findViewById(R.id.podcastbutton2).setVisibility(View.GONE);
                box.findViewById(R.id.podcastUrl).setVisibility(View.GONE);
            }
            else{
                // Commentary with no links: every link row and divider is hidden while the box
                // stays visible.
                box.findViewById(R.id.underline3).setVisibility(View.GONE);
                box.findViewById(R.id.websitebutton1).setVisibility(View.GONE);
                box.findViewById(R.id.websitebutton2).setVisibility(View.GONE);
                box.findViewById(R.id.websiteUrl).setVisibility(View.GONE);
                box.findViewById(R.id.underline1).setVisibility(View.GONE);
                box.findViewById(R.id.youtubebutton1).setVisibility(View.GONE);
                box.findViewById(R.id.youtubebutton2).setVisibility(View.GONE);
                box.findViewById(R.id.youtubeUrl).setVisibility(View.GONE);
                box.findViewById(R.id.underline2).setVisibility(View.GONE);
                box.findViewById(R.id.podcastbutton1).setVisibility(View.GONE);
                box.findViewById(R.id.podcastbutton2).setVisibility(View.GONE);
                box.findViewById(R.id.podcastUrl).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Checks resolveActivity first so that, when no installed app can view the URL, the click only
     * logs instead of startActivity throwing ActivityNotFoundException.
     */
    public void openPodUrl(View view){
        Intent url = new Intent (Intent.ACTION_VIEW, Uri.parse(podUrl));
        if (url.resolveActivity(getActivity().getPackageManager()) != null) {
            Log.d("Going to Podcast", "Successful Intent Podcast");
            startActivity(url);
        }
        else
            Log.d("No Browser in Details", "Can't find browser for Podcast Url");
    }

    /**
     * Same resolve-then-start check as openPodUrl, using the website URL.
     */
    public void openWebUrl(View view){
        Intent url = new Intent (Intent.ACTION_VIEW, Uri.parse(webUrl));
        if (url.resolveActivity(getActivity().getPackageManager()) != null) {
            Log.d("Going to Website", "Successful Intent Website");
            startActivity(url);
        }
        else
            Log.d("No Browser in Details", "Can't find browser for Website Url");
    }

    /**
     * Same resolve-then-start check as openPodUrl, using the YouTube URL.
     */
    public void openYouUrl(View view){
        Intent url = new Intent (Intent.ACTION_VIEW, Uri.parse(youUrl));
        if (url.resolveActivity(getActivity().getPackageManager()) != null) {
            Log.d("Going to Youtube", "Successful Intent Youtube");
            startActivity(url);
        }
        else
            Log.d("No Browser in Details", "Can't find browser for Youtube Url");
    }


    public interface OnFragmentInteractionListener {
    }

}
