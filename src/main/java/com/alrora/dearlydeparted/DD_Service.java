/*
 * Resolves a record for a date string, one method per kind of screen. A key found in
 * DD_Dictionary.deathMap is handed to the screen's updateFields at once; otherwise a new DD_API
 * task is started with that screen and the date.
 */
package com.alrora.dearlydeparted;

public class DD_Service {

    static public void deathForCal(String currDate, MainActivity act) {

        // Use the cached death if present, otherwise fetch it from the API.
        if (DD_Dictionary.deathMap.containsKey(currDate)) {
            act.updateFields(DD_Dictionary.deathMap.get(currDate));
        }
        else {
            new DD_API(act).execute(currDate);
        }

    }


    /**
     * A cache hit calls updateFields synchronously on the caller's thread, so DD_PageVC can be
     * updated before this call returns.
     */
    static public void deathForDay(String currDate, DD_PageVC vc) {
        if (DD_Dictionary.deathMap.containsKey(currDate)) {
            vc.updateFields(DD_Dictionary.deathMap.get(currDate));
        }
        else {
            new DD_API(vc).execute(currDate);
        }

    }

    /**
     * Same lookup as the other two methods, for a DD_DetailsPage.
     */
    static public void deathForDetail(String currDate, DD_DetailsPage page) {
        if (DD_Dictionary.deathMap.containsKey(currDate)) {
            page.updateFields(DD_Dictionary.deathMap.get(currDate));
        }
        else {
            new DD_API(page).execute(currDate);
        }

    }

}
