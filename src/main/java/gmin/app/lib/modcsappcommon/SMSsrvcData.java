/*
 * Holds three string lists, named for customer names, phone numbers and SMS texts, with a getter
 * and setter for each. No method checks their lengths against each other or against null.
 */
package gmin.app.lib.modcsappcommon;

import java.util.ArrayList;

public class SMSsrvcData {

    private ArrayList<String> cu_name_arr;
    private ArrayList<String> cu_telno_arr;
    private ArrayList<String> sms_text_arr;

    /////////////////////////////
    public SMSsrvcData(ArrayList<String> cu_name_arr,
                       ArrayList<String> cu_telno_arr,
                       ArrayList<String> sms_text_arr ) {

        // The caller's list objects are kept by reference, not copied, so later changes made by
        // the caller show through the getters.
        this.cu_name_arr = cu_name_arr;
        this.cu_telno_arr = cu_telno_arr;
        this.sms_text_arr = sms_text_arr;

    }

    ////////// Getters //////////
    public ArrayList<String> getCu_name_arr() { return cu_name_arr; }

    public ArrayList<String> getCu_telno_arr() { return cu_telno_arr; }

    public ArrayList<String> getSms_text_arr() { return sms_text_arr; }

    ////////// Setters //////////

    public void setCu_name_arr(ArrayList<String> cu_name_arr) { this.cu_name_arr = cu_name_arr; }

    public void setCu_telno_arr(ArrayList<String> cu_telno_arr) { this.cu_telno_arr = cu_telno_arr;}

    public void setSms_text_arr(ArrayList<String> sms_text_arr) { this.sms_text_arr = sms_text_arr; }

}
