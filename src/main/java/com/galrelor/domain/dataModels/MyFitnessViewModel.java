/*
 * Display data for one item: a header, two lines of subtext, and a click listener that is set
 * outside the constructor.
 */
package com.galrelor.domain.dataModels;

import android.view.View;

public class MyFitnessViewModel {
    public String headerText;
    public String subText1;
    public String subText2;
    public View.OnClickListener clickListener;

    public MyFitnessViewModel() {}
    public MyFitnessViewModel(String headerText, String subText1, String subText2) {
        this.headerText = headerText;
        this.subText2 = subText2;
        this.subText1 = subText1;
    }
}
