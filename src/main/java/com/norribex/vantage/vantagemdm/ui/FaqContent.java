/*
 * Builds the FAQ data from string resources: three questions, each mapped to a one-element list
 * holding its answer text, all read through the application-wide context.
 */
package com.norribex.vantage.vantagemdm.ui;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FaqContent {

    // Maps each FAQ question to its answer texts
    public static LinkedHashMap<String, List<String>> buildFaqs() {

        // A LinkedHashMap keeps insertion order, so questions come out a, b, c; if two question
        // strings were equal, the later put would replace the earlier answer list.
        LinkedHashMap<String,List<String>> map = new LinkedHashMap<>();
        List<String> detailsOne = new ArrayList<>();
        detailsOne.add(MyApplication.getAppContext().getString(R.string.expFaq_det_one));

        List<String> detailsTwo = new ArrayList<>();
        detailsTwo.add(MyApplication.getAppContext().getString(R.string.expFaq_det_two));

        List<String> detailsThree = new ArrayList<>();
        detailsThree.add(MyApplication.getAppContext().getString(R.string.expFaq_det_three));

        map.put( MyApplication.getAppContext().getResources().getString(R.string.expFaq_a), detailsOne);
        map.put( MyApplication.getAppContext().getResources().getString(R.string.expFaq_b), detailsTwo);
        map.put( MyApplication.getAppContext().getResources().getString(R.string.expFaq_c), detailsThree);

        return map;
    }


}
