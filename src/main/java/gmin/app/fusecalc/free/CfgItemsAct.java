/*
 * Settings screen where the user edits the mains voltage, three fuse ratings with their names, and
 * the power of twelve items, all kept in the app's private SharedPreferences file named after the
 * package. onCreate builds parallel arrays that pair each EditText id with its preference key,
 * fills each field from storage (writing a fallback when a key is absent), and attaches
 * editor-action listeners that validate and save a single field. The OK button runs
 * storeAllValues, which pushes every field through the same validators and then returns RESULT_OK.
 * The static initPowerValues seeds the real defaults and works without this screen being open.
 */
package gmin.app.fusecalc.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import gmin.app.lib.modcsappcommon.UtilsStoreAppInfoCL;

public class CfgItemsAct extends ComponentActivity {

    /**
     * Self-reference for the anonymous listeners below, where a plain this would mean the listener
     * object rather than the activity.
     */
    ComponentActivity this_activity=this;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the edge-to-edge setup on act_layout whenever a new configuration is delivered
        // to this method.
        UIutils.setEdgeToEdge(this_activity, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the layout is inflated so the views pick it up;
        // requestWindowFeature must also come before setContentView, or Android throws.
        UIutils.setTheme(this_activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.cfg_items_act);

        UIutils.setEdgeToEdge(this, R.id.act_layout);

        // The button shows the current theme name, and tapping it hands theme switching to
        // UIutils.
        UIutils.setThemeName( this_activity,findViewById(R.id.uiThemeSel_btn));
            findViewById(R.id.uiThemeSel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIutils.switchAppTheme(this_activity);
                }
            });


        // The id and key arrays are parallel: index i of fuses_et_ids_arr pairs with index i of
        // fusesPowerSharedPrefKeys_arr, fuse_name_et_ids_arr and fusesNameSharedPrefKeys_arr, so
        // all four must keep the same order and length.
        fuses_et_ids_arr=new int[]{R.id.fuse1_power, R.id.fuse2_power, R.id.fuse3_power};
        fusesPowerSharedPrefKeys_arr=new String[]{getApplicationContext().getString(R.string.fuse1_power_pref_id),
                                                  getApplicationContext().getString(R.string.fuse2_power_pref_id),
                                                  getApplicationContext().getString(R.string.fuse3_power_pref_id)};

        fuse_name_et_ids_arr=new int[]{R.id.fuse1_name, R.id.fuse2_name, R.id.fuse3_name};
        fusesNameSharedPrefKeys_arr=new String[]{getApplicationContext().getString(R.string.fuse1_name_pref_id),
                                                 getApplicationContext().getString(R.string.fuse2_name_pref_id),
                                                 getApplicationContext().getString(R.string.fuse3_name_pref_id)};

        // Twelve item fields, each matched by position to the key at the same index in
        // itemsPowerSharedPrefKeys_arr.
        items_et_ids_arr=new int[]{R.id.oven_power, R.id.kettle_power,R.id.coffee_power,R.id.blender_power,R.id.iron_power,R.id.fridge_power,
                R.id.wascher_power,R.id.wasch1_power,R.id.vaccum_power,R.id.pc1_power,R.id.tv_power,R.id.bulb_power};
        itemsPowerSharedPrefKeys_arr=new String[]{getApplicationContext().getString(R.string.oven_power_pref_id),getApplicationContext().getString(R.string.kettle_power_pref_id),
                getApplicationContext().getString(R.string.coffee_power_pref_id),getApplicationContext().getString(R.string.blender_power_pref_id),
                getApplicationContext().getString(R.string.iron_power_pref_id),getApplicationContext().getString(R.string.fridge_power_pref_id),
                getApplicationContext().getString(R.string.wascher_power_pref_id),getApplicationContext().getString(R.string.wasch1_power_pref_id),
                getApplicationContext().getString(R.string.vaccum_power_pref_id),getApplicationContext().getString(R.string.pc1_power_pref_id),
                getApplicationContext().getString(R.string.tv_power_pref_id),getApplicationContext().getString(R.string.bulb_power_pref_id)};


        // Voltage shares the fuse loader, so a missing voltage key is stored here as 0, not as the
        // 230 that initPowerValues writes.
        initFusePower(R.id.volt_value,this_activity.getString(R.string.voltage_level_pref_id));
        for(int i=0;i<fuses_et_ids_arr.length;i++){
            initFusePower(fuses_et_ids_arr[i],fusesPowerSharedPrefKeys_arr[i]);
            initFuseName(this_activity,fuse_name_et_ids_arr[i],fusesNameSharedPrefKeys_arr[i]);

            // Final copy of the loop index so that each anonymous listener keeps its own slot.
            final int idx = i;
            ((EditText)findViewById(fuses_et_ids_arr[idx])).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    onUpdateFuseValue(fuses_et_ids_arr[idx], v, fusesPowerSharedPrefKeys_arr[idx]);
                    // Returning false leaves the event unconsumed, so the IME action's default
                    // handling still runs after the value is saved.
                    return false;
                }
            });

            ((EditText)findViewById(fuse_name_et_ids_arr[idx])).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    onUpdateFuseName(fuse_name_et_ids_arr[idx], v, fusesNameSharedPrefKeys_arr[idx]);
                    return false;
                }
            });
        }

        for(int i=0;i<items_et_ids_arr.length;i++){
            initItemData(items_et_ids_arr[i],itemsPowerSharedPrefKeys_arr[i]);

            final int idx = i;
            ((EditText)findViewById(items_et_ids_arr[idx])).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Saves only this one field; invalid text is dropped without feedback and
                    // stays in the EditText.
                    onUpdateItemPower(items_et_ids_arr[idx],v, itemsPowerSharedPrefKeys_arr[idx]);

                    return false;
                }
            });

        }


        // Any exception while setting the version text or the store button is swallowed, so the OK
        // button below is still wired.
        try{
            final UtilsStoreAppInfoCL mUtilsStoreAppInfo = new UtilsStoreAppInfoCL();
                mUtilsStoreAppInfo.setAppVersionText(getApplicationContext(),findViewById(R.id.appVersion_tv));
            findViewById(R.id.appStore_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUtilsStoreAppInfo.openPlayStore(this_activity,"",false);
                }
            });

        }catch (Exception lue){}

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is revalidated and saved here, which also covers edits the user
                // typed without pressing the keyboard action.
                storeAllValues();
                this_activity.setResult(RESULT_OK,new Intent());
                this_activity.finish();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs 300 ms after start on the main thread's Looper to remove the initial focus from the
        // first fuse field and close any keyboard that opened for it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.fuse1_power).clearFocus();
                hideSoftKeyboard(this_activity, findViewById(R.id.oven_power));

            }
        }, 300);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static fields that onCreate fills; storeAllValues and the listeners index into them, so they
     * must be set before either runs.
     */
    static String[] fusesPowerSharedPrefKeys_arr, fusesNameSharedPrefKeys_arr,itemsPowerSharedPrefKeys_arr;
    static int[] fuses_et_ids_arr, fuse_name_et_ids_arr, items_et_ids_arr;

    /**
     * Reads the stored name; an empty or absent value is replaced by a default picked from the
     * field id, committed, and then shown.
     */
    void initFuseName(Context context,int et_res_id,String fuseNameSharedPrefKey){
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String fuse_name_v = pref.getString(fuseNameSharedPrefKey,"");
        if(fuse_name_v.isEmpty()){

            SharedPreferences.Editor editor = pref.edit();
            // Fallback for any id other than the three known name fields, which then gets the
            // main-fuse label.
            fuse_name_v=context.getString(R.string.text_MainFuse);
            if(R.id.fuse1_name==et_res_id) {
                fuse_name_v = context.getString(R.string.text_MainFuse);
            }else if(R.id.fuse2_name==et_res_id){
                fuse_name_v = context.getString(R.string.text_KitchenFuse);
            }else if(R.id.fuse3_name==et_res_id){
                fuse_name_v = context.getString(R.string.text_GarageFuse);
            }
            editor.putString(fuseNameSharedPrefKey, fuse_name_v);
            editor.commit();
        }
        ((EditText)findViewById(et_res_id)).setText(fuse_name_v);
    }
    /**
     * A value of -1 marks an absent key (a stored -1 is treated the same way), in which case 0 is
     * committed and displayed.
     */
    void initFusePower(int et_res_id,String fusePowerSharedPrefKey){
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        int fuse_power = pref.getInt(fusePowerSharedPrefKey,-1);
        if(fuse_power==-1){

            SharedPreferences.Editor editor = pref.edit();
            fuse_power=0;
            editor.putInt(fusePowerSharedPrefKey, fuse_power);
            editor.commit();
        }
        ((EditText)findViewById(et_res_id)).setText(fuse_power+"");
    }
    /**
     * Saves the trimmed text only when it is non-empty, so clearing a name leaves the old stored
     * name in place.
     */
    void onUpdateFuseName(int fn_et_id,TextView view,String fuseNameSharedPrefKey){
        if((view!=null)&&(view.getText()!=null)){
            String s="";
            try {
                s=view.getText().toString().trim();
            }catch (Exception e){}
            if(!s.isEmpty()){
                SharedPreferences sharedPreferences = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(fuseNameSharedPrefKey, s);
                editor.commit();
                hideSoftKeyboard(this_activity, findViewById(R.id.oven_power));
            }
        }
    }
    /**
     * Parses the trimmed text and stores it only if it lies in 1..999; empty or unparsable text
     * leaves ni_v at -1 and fails the check. Example: "16" is saved as 16, while "0" and "1000"
     * are ignored.
     */
    void onUpdateFuseValue(int fv_et_id,TextView view,String fusePowerSharedPrefKey){
        if((view!=null)&&(view.getText()!=null)){
            int ni_v=-1;
            try {
                String s=view.getText().toString().trim();
                ni_v=Integer.parseInt(s);
            }catch (Exception e){}
            if((ni_v<1000)&&(ni_v>0)){
                SharedPreferences sharedPreferences = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(fusePowerSharedPrefKey,ni_v);
                editor.commit();
                // The keyboard is hidden only after a successful save; any view of this window
                // supplies the token.
                hideSoftKeyboard(this_activity, findViewById(R.id.oven_power));
            }
        }

    }

    /**
     * Same absent-key handling as initFusePower: -1 counts as missing, so 0 is committed and
     * shown.
     */
    void initItemData(int et_res_id,String itemSharedPrefKey){
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        int item_power = pref.getInt(itemSharedPrefKey,-1);
        if(item_power==-1) {

            SharedPreferences.Editor editor = pref.edit();
            item_power = 0;
            editor.putInt(itemSharedPrefKey, item_power);
            editor.commit();

        }
        ((EditText)findViewById(et_res_id)).setText(item_power+"");
    }

    /**
     * Accepts values in 1..998999 after parsing the trimmed text. Example: "2000" is saved, while
     * "0" or "999000" is dropped without feedback.
     */
    void onUpdateItemPower(int iu_et_id,TextView view,String itemSharedPrefKey){
        if((view!=null)&&(view.getText()!=null)){
            int ni_v=-1;
            try {

                String s=view.getText().toString().trim();
                ni_v=Integer.parseInt(s);

            }catch (Exception e){}
            if((ni_v<999000)&&(ni_v>0)){
                SharedPreferences sharedPreferences = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(itemSharedPrefKey,ni_v);
                editor.commit();
                hideSoftKeyboard(this_activity, findViewById(R.id.oven_power));
            }
        }

    }

    /**
     * Runs the three validators field by field, so each value is saved only if it passes its own
     * range; a failure skips that field without stopping the rest.
     */
    void storeAllValues(){
        int i;
        if(((EditText)findViewById(R.id.volt_value)).getText()!=null){

                // Voltage goes through the item validator, so it is kept when it lies between 1
                // and 998999.
                onUpdateItemPower(R.id.volt_value,findViewById(R.id.volt_value),this_activity.getString(R.string.voltage_level_pref_id));

        }
        for(i=0;i<fuses_et_ids_arr.length;i++){
            onUpdateFuseValue(fuses_et_ids_arr[i], findViewById(fuses_et_ids_arr[i]), fusesPowerSharedPrefKeys_arr[i]);
            onUpdateFuseName(fuse_name_et_ids_arr[i],findViewById(fuse_name_et_ids_arr[i]),fusesNameSharedPrefKeys_arr[i]);
        }
        for(i=0;i<items_et_ids_arr.length;i++){
            onUpdateItemPower(items_et_ids_arr[i],findViewById(items_et_ids_arr[i]),itemsPowerSharedPrefKeys_arr[i]);
        }
    }

    /**
     * Seeds defaults without touching the UI: voltage 230, fuse ratings 25, 12 and 8 with the
     * three fuse names, and one power per item. Each is written only when its key reads -1
     * (absent) or, for names, empty, so repeated calls change nothing once the keys exist.
     */
    public static void initPowerValues(Activity ac){

        String[] fpName_arr={ac.getString(R.string.fuse1_power_pref_id),
                ac.getString(R.string.fuse2_power_pref_id),
                ac.getString(R.string.fuse3_power_pref_id)};
        int[] fpd_arr={25,12,8};

        String[] fnName_arr={ac.getString(R.string.fuse1_name_pref_id),
                ac.getString(R.string.fuse2_name_pref_id),
                ac.getString(R.string.fuse3_name_pref_id)};

        String[] ipName_arr={ac.getString(R.string.oven_power_pref_id),
                ac.getString(R.string.kettle_power_pref_id),
                ac.getString(R.string.coffee_power_pref_id),
                ac.getString(R.string.blender_power_pref_id),
                ac.getString(R.string.iron_power_pref_id),
                ac.getString(R.string.fridge_power_pref_id),
                ac.getString(R.string.wascher_power_pref_id),
                ac.getString(R.string.wasch1_power_pref_id),
                ac.getString(R.string.vaccum_power_pref_id),
                ac.getString(R.string.pc1_power_pref_id),
                ac.getString(R.string.tv_power_pref_id),
                ac.getString(R.string.bulb_power_pref_id)};

        // Defaults in the same order as ipName_arr, index for index; for example, index 0 pairs
        // the oven key with 3000.
        int[] ipd_arr={3000,
                2000,
                1200,
                150,
                2000,
                100,
                2500,
                3200,
                1700,
                200,
                120,
                100};


        // One editor is reused throughout; commit writes synchronously, so each write is stored
        // before the next key is read.
        SharedPreferences sharedPref = ac.getSharedPreferences(ac.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int item_value;
        item_value = sharedPref.getInt(ac.getString(R.string.voltage_level_pref_id), -1);
        if( item_value == -1){
            editor.putInt(ac.getString(R.string.voltage_level_pref_id),230);
            editor.commit();
        }
        for (int i=0;i<fpName_arr.length;i++) {
            item_value = sharedPref.getInt(fpName_arr[i], -1);
            if( item_value == -1  ){
                editor.putInt(fpName_arr[i], fpd_arr[i]);
                editor.commit();
            }
            String item_name_value = sharedPref.getString(fnName_arr[i], "");
            if( (item_name_value == null ) || (item_name_value.isEmpty())  ){
                // The loop index picks the default name, matching the order of fnName_arr.
                if(i==0) {
                    editor.putString(fnName_arr[i], ac.getString(R.string.text_MainFuse));
                }else if(i==1){
                    editor.putString(fnName_arr[i], ac.getString(R.string.text_KitchenFuse));
                }else if(i==2){
                    editor.putString(fnName_arr[i], ac.getString(R.string.text_GarageFuse));
                }
                editor.commit();
            }
         }
        for (int i=0;i<ipName_arr.length;i++) {
            item_value = sharedPref.getInt(ipName_arr[i], -1);
            if( item_value == -1  ){
                editor.putInt(ipName_arr[i], ipd_arr[i]);
                editor.commit();
            }


        }

    }

    /**
     * Closes the soft keyboard through the window token of e, then removes focus from e.
     */
    public void hideSoftKeyboard(Activity activity , EditText e) {
        InputMethodManager imm = (InputMethodManager)
                activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
        e.clearFocus();
    }



}
