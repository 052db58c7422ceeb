package com.talrolix.sdk.uitl;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

/**
 * Reveals text one character at a time on a background thread, waiting time ms between steps, then
 * calls onEnd. onStart is never called here.
 */
public class TiaoZiUtil {
    private TextView tv;
    private String text;
    private long time;
    private int shownLength = 0;
    private int length;
    private String spot;
    private ITextShowListener iTextShowListener;
    public TiaoZiUtil(TextView tv, String text, String spot, long time, ITextShowListener iTextShowListener) {
        this.tv = tv;
        this.text = text;
        this.spot = spot;
        this.time = time;
        length = text.length();
        this.iTextShowListener = iTextShowListener;
        startTv();
    }

    private void startTv(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // shownLength runs from 0 to length inclusive, so the empty prefix is shown first and the
                // full text last: length + 1 posts in total.
                while (shownLength <= length) {
                    try {
                        // The substring is taken on the worker thread and captured as final, so
                        // each posted Runnable shows its own prefix even if shownLength has moved on by the
                        // time it runs.
                        final String shownText = text.substring(0, shownLength);
                        tv.post(new Runnable() {
                            @Override
                            public void run() {
                                SpannableString spannableString = new SpannableString(shownText);
                                int start = 0;
                                int end = 0;
                                start = shownText.indexOf(spot);
                                shownText.indexOf("");
                                // Without a match end stays 0 and the span covers nothing.
                                if (start >= 0) {
                                    end = start + spot.length();
                                } else {
                                    start = 0;
                                }
                                Log.d("xxx", "start = " + start + " end = " + end);

                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv.setText(spannableString);
                            }
                        });
                        ++shownLength;
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                if(iTextShowListener!=null){
                    // onEnd is called on the worker thread, not the UI thread.
                    iTextShowListener.onEnd();
                }
            }
        }).start();
    }

    public interface ITextShowListener{
        void onStart();
        void onEnd();
    }
}
