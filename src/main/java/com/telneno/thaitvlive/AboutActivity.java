/*
 * Shows a fixed about screen: onCreate fills a text view with HTML that holds a mailto link and
 * makes that link tappable. The on-screen back view and the system back key both close the screen
 * with the same slide animation. The status bar is turned black only on API 21 and later.
 */
package com.telneno.thaitvlive;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {

    private View back;
    private TextView detail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // Runs after setContentView so the window exists. R.color.black is a color resource id,
        // not an ARGB value, because setStatusBarColor resolves it with ContextCompat.
        setStatusBarColor(AboutActivity.this, R.color.black);

        // binding views
        back = findViewById(R.id.back);
        detail = findViewById(R.id.detail);

        detail.setText(Html.fromHtml("<p>แอปพลิเคชัน ThaiTV Live สร้างขึ้นมาเพื่อจุดประสงค์ ที่ต้องการจะให้ " +
                "คนไทยได้เข้าถึงข้อมูลข่าวสารต่างๆ โดยสะดวก โดยทำการรวบรวมสถานีฟรีทีวีช่องต่างๆ " +
                "มาให้เลือกชมได้อย่างง่าย (Portal App) โดยไม่มีการเก็บค่าใช้จ่ายในการรับชม " +
                "ใดๆทั้งสิ้น หากท่านใดมีปัญหาในการรับชม " +
                "หรือมีปัญหาในการเผยแพร่ หรือต้องการติดต่อเรื่องอื่นๆ " +
                "" +
                "สามารถติดต่อได้ทางอีเมล <a href=\"mailto:support@app.example\">support@app.example</a> นะคะ" +
                "</p>"));
        // Without LinkMovementMethod, the anchor from Html.fromHtml is drawn as a link but tapping
        // it does nothing.
        detail.setMovementMethod(LinkMovementMethod.getInstance());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish, so the slide animation replaces the default close
                // transition of this activity.
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same animation as the back view, so both ways out look alike.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    protected void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status is cleared and system bar backgrounds are enabled here; otherwise
            // the color set next is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, color));
        }
    }
}
