package priteRa;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import priteRa.client.R;

/** The notice shown at the top of the screen when the buoy hides: its bar is top_notice_bg. */
public class TopNoticeView extends FrameLayout {
    private final View noticeView;

    public TopNoticeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.c_buoycircle_top_notice, this, true);
        noticeView = findViewById(R.id.top_notice_bg);
    }

    public View getNoticeView() {
        return noticeView;
    }

    public void setShowBackground(boolean show) {
        noticeView.setBackgroundColor(show ? 0xCC202020 : Color.TRANSPARENT);
    }
}
