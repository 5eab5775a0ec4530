/*
 * Tracks which household appliances are switched on and shows the total current they draw against
 * the rating of a chosen fuse. Each appliance button toggles an on/off flag, kept both in its
 * content description and in the app's package-named SharedPreferences under its "off" drawable
 * id. Every toggle, restore or fuse change ends in recalcCurrent, which divides each flagged
 * appliance's stored power by the stored voltage, adds the results, and colors the readout and
 * fuse icon. The fuse comes from SelFuseDlg as one of three row ids; it is saved as the string
 * resource id of that fuse's power key and reapplied by initFuseSelection in onCreate and onStart.
 * A theme index captured at creation is compared when settings return and in onStart, and the
 * activity restarts when it differs.
 */
package gmin.app.fusecalc.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

public class FuseMainAct extends ComponentActivity {

    public FuseMainAct() {
    }

    /**
     * Request code for the settings screen, passed to startActivityForResult and matched in
     * onActivityResult.
     */
    private static final int ACT_CFG = 0xD403;

    /**
     * Set from the "scsffs" intent extra; when true, onStart clicks the oven, washer and coffee
     * buttons every time it runs.
     */
    private boolean SCREENSHOTS_FIRED_FUSE = false;

    /**
     * Alias for the activity, used inside anonymous listeners and runnables, where this would
     * refer to the inner object instead.
     */
    ComponentActivity this_activity = this;

    /**
     * Theme index captured in onCreate. It is static, so every instance in the process shares it;
     * onStart and onActivityResult compare it with the current index to decide on a restart.
     */
    private static int Gl_actTheme = 0;

    /**
     * Loaded in onCreate and started on the fuse icon only in the warning band of recalcCurrent.
     */
    Animation blinkAnimation;

    Animation breakAnimation;

    /**
     * Amperes from the last full recalculation; it is reset to 0 at the start of each one, so it
     * stays 0 when no voltage is stored.
     */
    double current_sum = 0.0;

    /**
     * Rating of the selected fuse in amperes. It is 10 until setFuseSelection reads it from
     * preferences, where a missing value yields -1.
     */
    int current_fuse_ampers = 10;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu key opens the same fuse dialog as the fuse button, anchored to that button;
        // returning false means no options menu is shown.
        SelFuseDlg.showDialog(this_activity, findViewById(R.id.fuse_btn), getString(R.string.text_FuseC),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only the three fuse rows are accepted; any other arg1 the dialog sends
                        // is ignored.
                        if (msg.arg1 == R.id.f1_btn_ll || msg.arg1 == R.id.f2_btn_ll || msg.arg1 == R.id.f3_btn_ll) {
                            setFuseSelection(msg.arg1);
                        }
                        return false;
                    }
                });
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A canceled or failed result from settings changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case ACT_CFG:

                // A new theme only shows on a freshly created activity, so the screen is rebuilt
                // only when the index now stored differs from the one captured in onCreate.
                if (Gl_actTheme != UIutils.getThemeIdx(this_activity)) {
                    // The restart runs 300 ms after this callback: this instance finishes with
                    // RESULT_OK and a new one starts in a new task with the "rst" extra set to 1.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            this_activity.setResult(RESULT_OK);
                            this_activity.finish();
                            /*
                             * после смены темы - переоткрываю активити
                             * */
                            this_activity.startActivity(
                                    new Intent(this_activity, this_activity.getClass())
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .putExtra("rst", 1));
                            // The fade replaces the default transition for the restart and is
                            // requested right after startActivity, as overridePendingTransition
                            // requires.
                            this_activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }, 300);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration config = getResources().getConfiguration();

        // The layout is chosen by orientation as in onCreate, and edge-to-edge is applied again to
        // the newly inflated root. The screen is then recreated, so that onCreate binds that
        // layout's buttons and onStart restores the appliances and the fuse.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.main_fuse_act_h);
        } else
        {
            setContentView(R.layout.main_fuse_act_v);
        }
        UIutils.setEdgeToEdge(this_activity,R.id.act_layout);
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before any layout is inflated, because views take their styling from
        // the theme at inflation time.
        UIutils.setTheme(this_activity);

        // Read after setTheme so that later checks can tell whether settings have changed the
        // theme since this instance was built.
        Gl_actTheme = UIutils.getThemeIdx(getApplicationContext());

        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Configuration config = getResources().getConfiguration();
        // Landscape uses the _h layout and every other orientation the _v one; both must contain
        // every view id looked up below.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.main_fuse_act_h);
        } else
        {
            setContentView(R.layout.main_fuse_act_v);
        }
        UIutils.setEdgeToEdge(this_activity,R.id.act_layout);

        if (getIntent()!=null) {
            // Only an "scsffs" extra equal to 1 turns on SCREENSHOTS_FIRED_FUSE; a missing extra
            // reads as 0 and leaves it off.
            if (getIntent().getIntExtra("scsffs",0)==1){
                SCREENSHOTS_FIRED_FUSE=true;
            }
        }

        blinkAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

        findViewById(R.id.fuse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the fuse button opens the same dialog as the menu key, anchored to the
                // tapped view.
                SelFuseDlg.showDialog(this_activity, view, getString(R.string.text_FuseC), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.arg1 == R.id.f1_btn_ll || msg.arg1 == R.id.f2_btn_ll || msg.arg1 == R.id.f3_btn_ll) {
                            setFuseSelection(msg.arg1);
                        }
                        return false;
                    }
                });
            }
        });

        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),CfgItemsAct.class);
                // Settings is opened for a result so that onActivityResult can check for a theme
                // change on return.
                startActivityForResult(i, ACT_CFG);
            }
        });

        /*
         * Обработчики кнопок
         * */
        ImageView btn = findViewById(R.id.oven_btn);
        // Each appliance passes its off and on drawables, and the off id doubles as its preference
        // key. recalcCurrent and restoreActState list the same twelve keys, so a new appliance
        // needs an entry in all three places.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_oven_off, R.drawable.ic_oven_on);
            }
        });
        btn = findViewById(R.id.kettle_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_kettle_off, R.drawable.ic_kettle_on);
            }
        });
        btn = findViewById(R.id.coffee_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_coffee_off, R.drawable.ic_coffee_on);
            }
        });
        btn = findViewById(R.id.blender_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_blender_off, R.drawable.ic_blender_on);
            }
        });
        btn = findViewById(R.id.iron_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_iron_off, R.drawable.ic_iron_on);
            }
        });
        btn = findViewById(R.id.fridge_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_fridge_off, R.drawable.ic_fridge_on);
            }
        });
        btn = findViewById(R.id.wascher_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_wascher_off, R.drawable.ic_wascher_on);
            }
        });
        btn = findViewById(R.id.wasch1_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_wasch1_off, R.drawable.ic_wasch1_on);
            }
        });
        btn = findViewById(R.id.vaccum_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_vaccum_off, R.drawable.ic_vaccum_on);
            }
        });
        btn = findViewById(R.id.pc1_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_pc1_off, R.drawable.ic_pc1_on);
            }
        });
        btn = findViewById(R.id.tv_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_tv_off, R.drawable.ic_tv_on);
            }
        });
        btn = findViewById(R.id.bulb_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick((ImageView) v, R.drawable.ic_f_bulb_off, R.drawable.ic_f_bulb_on);
            }
        });

        // This runs before initFuseSelection, so the values that call reads are already in place.
        CfgItemsAct.initPowerValues(this); // здесь задаю начальные значения

        // This applies the stored fuse, the first one when none is stored yet; onStart reads it
        // back again.
        initFuseSelection();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Catches a theme change made while this instance was stopped. finish() does not end this
        // method, so the setup below still runs on the old instance.
        if (Gl_actTheme != UIutils.getThemeIdx(getApplicationContext()) ) {
            finish();
            startActivity(new Intent(this_activity, this_activity.getClass()));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        // The fuse is reapplied on every start, so a rating or name edited in settings shows at
        // once.
        initFuseSelection();

        // Both calls end in recalcCurrent. The one from restoreActState runs last, so the final
        // readout uses the restored appliances and the rating set just before.
        restoreActState();

        // Each performClick goes through onIconClick. Every time onStart runs, these three
        // appliances are flipped from their restored state and the flip is saved.
        if (SCREENSHOTS_FIRED_FUSE) {
            findViewById(R.id.oven_btn).performClick();
            findViewById(R.id.wascher_btn).performClick();
            findViewById(R.id.coffee_btn).performClick();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /*
     * восстанавливаю значения состояния кнопок приборов и суммы
     * */
    private void restoreActState() {
        // Preferences decide the state. Each button's description is first cleared to the off
        // marker, then set to "1" with the on image only when its key holds a non-empty string,
        // which is what onIconClick writes.
        SharedPreferences reg_data = this.getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        ImageView btn;
        btn = findViewById(R.id.oven_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_oven_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_oven_on);
            btn.setContentDescription("1");
        }

        btn = findViewById(R.id.kettle_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_kettle_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_kettle_on);
            btn.setContentDescription("1");

        }
        btn = findViewById(R.id.coffee_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_coffee_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_coffee_on);
            btn.setContentDescription("1");
        }
        btn = findViewById(R.id.blender_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_blender_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_blender_on);
            btn.setContentDescription("1");

        }
        btn = findViewById(R.id.iron_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_iron_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_iron_on);
            btn.setContentDescription("1");
        }
        btn = findViewById(R.id.fridge_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_fridge_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_fridge_on);
            btn.setContentDescription("1");
        }
        btn = findViewById(R.id.wascher_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_wascher_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_wascher_on);
            btn.setContentDescription("1");
        }
        btn = findViewById(R.id.wasch1_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_wasch1_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_wasch1_on);
            btn.setContentDescription("1");
        }
        btn = findViewById(R.id.vaccum_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_vaccum_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_vaccum_on);
            btn.setContentDescription("1");
        }
        btn = findViewById(R.id.pc1_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_pc1_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_pc1_on);
            btn.setContentDescription("1");
        }
        btn = findViewById(R.id.tv_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_tv_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_tv_on);
            btn.setContentDescription("1");
        }
        btn = findViewById(R.id.bulb_btn);
        btn.setContentDescription("");
        if (!reg_data.getString(String.valueOf(R.drawable.ic_f_bulb_off), "").isEmpty()) {
            btn.setImageResource(R.drawable.ic_f_bulb_on);
            btn.setContentDescription("1");
        }
        // Recalculation comes last so the sum matches the flags just restored.
        this.recalcCurrent();
    }

    /*
     * событие клика кнопки прибора
     * @param view - ссылка на кнопку
     * @param btn_off - res_id кнопки выключенного прибора, он же ключ состояния в настройках
     * @param btn_on - res_id кнопки включеннного прибора
     * */
    private void onIconClick(ImageView view, int btn_off, int btn_on) {
        // An empty description means off. A click on an off button sets "1", stores "1" under the
        // off-drawable key and shows the on image; a click on an on button reverses all three.
        SharedPreferences reg_data = this.getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor src_editor = reg_data.edit();
        // A button whose description was never set has null here and is treated as off.
        if (view.getContentDescription()==null) {
            view.setContentDescription("");
        }
        if (view.getContentDescription().toString().isEmpty()) {
            view.setContentDescription("1");
            src_editor.putString(String.valueOf(btn_off), "1");
            view.setImageResource(btn_on);
        } else {
            view.setContentDescription("");
            src_editor.putString(String.valueOf(btn_off), "");
            view.setImageResource(btn_off);
        }
        // commit writes synchronously, so the recalcCurrent call below reads the new flag from the
        // same preferences.
        src_editor.commit();


        recalcCurrent();

    }

    /*
     * пересчитываю ток
     * */
    private void recalcCurrent() {
        /*POWER_ID'ы кнопок и мощностей одинаковы по индексам*/
        String[] btn_id_list = new String[]{
                String.valueOf(R.drawable.ic_oven_off),
                String.valueOf(R.drawable.ic_kettle_off),
                String.valueOf(R.drawable.ic_coffee_off),
                String.valueOf(R.drawable.ic_blender_off),
                String.valueOf(R.drawable.ic_iron_off),
                String.valueOf(R.drawable.ic_fridge_off),
                String.valueOf(R.drawable.ic_wascher_off),
                String.valueOf(R.drawable.ic_wasch1_off),
                String.valueOf(R.drawable.ic_vaccum_off),
                String.valueOf(R.drawable.ic_pc1_off),
                String.valueOf(R.drawable.ic_tv_off),
                String.valueOf(R.drawable.ic_f_bulb_off)
        };

        String POWER_ID_fuse1 = getString(R.string.fuse1_power_pref_id);
        String POWER_ID_fuse2 = getString(R.string.fuse2_power_pref_id);
        String POWER_ID_fuse3 = getString(R.string.fuse3_power_pref_id);

        // Each appliance's wattage is stored under a string-resource key. power_id_list keeps them
        // in the same order as btn_id_list, so index i pairs an appliance's on flag with its
        // power.
        String POWER_ID_oven = getString(R.string.oven_power_pref_id);
        String POWER_ID_kettle = getString(R.string.kettle_power_pref_id);
        String POWER_ID_coffee = getString(R.string.coffee_power_pref_id);
        String POWER_ID_blender = getString(R.string.blender_power_pref_id);
        String POWER_ID_iron = getString(R.string.iron_power_pref_id);
        String POWER_ID_fridge = getString(R.string.fridge_power_pref_id);
        String POWER_ID_wascher = getString(R.string.wascher_power_pref_id);
        String POWER_ID_wasch1 = getString(R.string.wasch1_power_pref_id);
        String POWER_ID_vaccum = getString(R.string.vaccum_power_pref_id);
        String POWER_ID_pc1 = getString(R.string.pc1_power_pref_id);
        String POWER_ID_tv = getString(R.string.tv_power_pref_id);
        String POWER_ID_bulb = getString(R.string.bulb_power_pref_id);

        /*POWER_ID'ы значений мощностей*/
        String[] power_id_list = new String[]{
                POWER_ID_oven,
                POWER_ID_kettle,
                POWER_ID_coffee,
                POWER_ID_blender,
                POWER_ID_iron,
                POWER_ID_fridge,
                POWER_ID_wascher,
                POWER_ID_wasch1,
                POWER_ID_vaccum,
                POWER_ID_pc1,
                POWER_ID_tv,
                POWER_ID_bulb
        };

        SharedPreferences reg_data = this.getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);

        /*
         * пробегаю по списку id кнопок и суммирую токи от выбранных
         * */
        double new_sum = 0;
        current_sum = 0;
        String voltage_level_pref_id = this_activity.getString(R.string.voltage_level_pref_id); //напряжение сети
        // A voltage of -1 means none is stored. The readout then shows "?" and the method returns
        // before the text color or the fuse icon is touched, so they keep their previous state.
        int voltage_level = reg_data.getInt(voltage_level_pref_id, -1);
        if (voltage_level == -1) {
            ((TextView) this_activity.findViewById(R.id.sum_tv)).setText("?");
            return;
        }

        for (int i = 0; i < btn_id_list.length; i++) {
            // Only appliances flagged on are counted, and only when their stored power is
            // positive; a missing power reads -1 and is skipped.
            if (!reg_data.getString(btn_id_list[i], "").isEmpty()) {
                int power = reg_data.getInt(power_id_list[i], -1);
                if (power>0) {
                    // Example: an oven at 2000 W and a kettle at 2200 W on 220 V give 9.09 + 10.0
                    // = 19.09. That is shown as "19.1 A", and %.1f uses the device locale's
                    // decimal separator.
                    new_sum+= (double)power/voltage_level;
                }
            }
        }


        ((TextView) this_activity.findViewById(R.id.sum_tv)).setText(
                String.format("%.1f", new_sum) + " A");

        current_sum = new_sum;

        /*
         * если сумма тока больше номинала выбранной пробки - выделяю табло красным
         * */
        if (current_sum > current_fuse_ampers * 1.07) {
            ((TextView) this_activity.findViewById(R.id.sum_tv)).setTextColor(0xFFFF3333);
            // Above 107% of the rating the readout turns red and the fuse breaks. With a 10 A fuse
            // the cutoffs are 10.7 A and 9.3 A: 11.0 A is red, 9.0 A is green, and 10.0 A is
            // amber. With a rating of -1 the cutoff is -1.07, so any sum, even 0, lands here.
            ImageView ivFuse = findViewById(R.id.fuse_ico);

            // Clears any blink left over from the warning state before the frame drawable replaces
            // the image.
            ivFuse.setAnimation(null);
            ivFuse.setImageResource(R.drawable.break_anim);

            // The drawable is cast to AnimationDrawable, so break_anim must be an animation-list
            // resource; start() runs its frames.
            AnimationDrawable frameAnimation = (AnimationDrawable) ivFuse.getDrawable();
            frameAnimation.start();

        } else if (current_sum < current_fuse_ampers * 0.93) {
            ((TextView) this_activity.findViewById(R.id.sum_tv)).setTextColor(Color.GREEN);
            ImageView ivFuse = findViewById(R.id.fuse_ico);
            // Below 93% the text is green, and the icon is the steady fuse_ok with any blink
            // removed.
            ivFuse.setImageResource(R.drawable.fuse_ok);
            ivFuse.setAnimation(null);
        } else {
            ((TextView) this_activity.findViewById(R.id.sum_tv)).setTextColor(0xFFFFCC00);
            ImageView ivFuse = findViewById(R.id.fuse_ico);
            // From 93% to 107% inclusive the text is amber and fuse_warn blinks; the blink
            // restarts on every recalculation that lands in this band.
            ivFuse.setImageResource(R.drawable.fuse_warn);
            ivFuse.startAnimation(blinkAnimation);
        }
    }

    /*
     * восстанвливаю установку выбранной ранее пробки
     * */
    void initFuseSelection() {
        // The selection is stored as a string resource id (R.string.fuseN_power_pref_id), not as a
        // key string. It is mapped back to the dialog's row id, so startup and the dialog both go
        // through setFuseSelection.
        SharedPreferences reg_data = this_activity.getSharedPreferences(this_activity.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor src_editor = reg_data.edit();

        /*
         * настройка значений для свича
         * */

        int fuse_id = reg_data.getInt(this_activity.getString(R.string.fuse_selected_pref_id), -1);
        // With nothing stored yet, fuse 1 is saved as the default and then applied.
        if (fuse_id == -1) {
            src_editor.putInt(this_activity.getString(R.string.fuse_selected_pref_id), R.string.fuse1_power_pref_id);
            src_editor.commit();

            fuse_id = R.string.fuse1_power_pref_id;
        }
        // A stored value matching none of the three ids applies nothing, leaving
        // current_fuse_ampers and the shown fuse name as they were.
        if (fuse_id==R.string.fuse1_power_pref_id) {
            setFuseSelection(R.id.f1_btn_ll);
        } else if (fuse_id==R.string.fuse2_power_pref_id) {
            setFuseSelection(R.id.f2_btn_ll);
        } else if (fuse_id==R.string.fuse3_power_pref_id) {
            setFuseSelection(R.id.f3_btn_ll);
        }
    }

    /*
    * установка выбранной пробки
    * */
    void setFuseSelection(int btn_id) {
        SharedPreferences reg_data = this_activity.getSharedPreferences(this_activity.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor src_editor = reg_data.edit();



        // Each row reads its rating and display name from preferences and shows them as "name
        // (NA)". With nothing stored, the name falls back to "?" and the rating to -1, giving "?
        // (-1A)".
        if (btn_id ==  R.id.f1_btn_ll) {
            current_fuse_ampers = reg_data.getInt(this_activity.getString(R.string.fuse1_power_pref_id), -1);
            ((TextView) findViewById(R.id.fuse_name)).setText(reg_data.getString(this_activity.getString(R.string.fuse1_name_pref_id), "?") + " (" + current_fuse_ampers + "A)");
            // The choice is saved as the resource id that initFuseSelection reads back on the next
            // start.
            src_editor.putInt(this_activity.getString(R.string.fuse_selected_pref_id), R.string.fuse1_power_pref_id);
        } else
        if (btn_id ==  R.id.f2_btn_ll) {
            current_fuse_ampers = reg_data.getInt(this_activity.getString(R.string.fuse2_power_pref_id), -1);
            ((TextView) findViewById(R.id.fuse_name)).setText(reg_data.getString(this_activity.getString(R.string.fuse2_name_pref_id), "?") + " (" + current_fuse_ampers + "A)");
            src_editor.putInt(this_activity.getString(R.string.fuse_selected_pref_id), R.string.fuse2_power_pref_id);
        } else
        if (btn_id ==  R.id.f3_btn_ll) {
            current_fuse_ampers = reg_data.getInt(this_activity.getString(R.string.fuse3_power_pref_id), -1);
            ((TextView) findViewById(R.id.fuse_name)).setText(reg_data.getString(this_activity.getString(R.string.fuse3_name_pref_id), "?") + " (" + current_fuse_ampers + "A)");
            src_editor.putInt(this_activity.getString(R.string.fuse_selected_pref_id), R.string.fuse3_power_pref_id);
        }
        // An unknown btn_id commits no change but still recalculates with the previous rating.
        src_editor.commit();
        // The recalculation uses the new rating, so choosing a fuse recolors the readout and icon
        // at once.
        recalcCurrent();
    }

}
