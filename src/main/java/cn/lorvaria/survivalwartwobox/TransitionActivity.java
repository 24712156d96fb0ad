/*
 * Shows a transition layout while the application object loads start-page advertising, then moves
 * on to StartPage whether that load succeeds or fails. Both callbacks go through jump, whose
 * isgoing flag allows at most one navigation and none after the activity is destroyed.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvaria.survivalwartwobox.util.WecInterface;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class TransitionActivity extends Activity {
    private boolean isgoing;

    public TransitionActivity() {
        isgoing = true;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_transition);
        getImageAdForNet();
    }

    private void getImageAdForNet() {
        MainApplication.gApp.intadvertisementstartpage(new WecInterface() {

            public void success() {
                jump();
            }

            public void failed() {
                jump();
            }
        });
    }

    private void jump() {
        // The flag is checked and cleared before StartPage starts, so a second callback cannot
        // launch it twice.
        if (isgoing) {
            isgoing = false;
            Bundle bundle = getIntent().getExtras();
            Intent i = new Intent(this, StartPage.class);
            // CLEAR_TOP clears any activities above an existing StartPage in the task.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.show, R.anim.exit);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here means a callback that arrives after destruction does not
        // navigate.
        isgoing = false;
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TransitionActivity");
        MobclickAgent.onPause(this);
        StatService.onPause(this);

    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TransitionActivity");
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

}
