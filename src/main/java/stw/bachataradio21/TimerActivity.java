/*
 * Shows a list of fixed sleep durations. A tap posts a delayed pause to the main looper and closes
 * the screen.
 */
package stw.bachataradio21;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import stw.app21.R;

/**
 * Sleep timer: picking a duration schedules the stop and closes the screen. When the time is up,
 * the service pauses playback (code 24) and "sleeper_time_broadcast" goes out.
 */
public class TimerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The minutes offered, in list order; the position of the tapped row indexes this array.
     */
    private static final int[] MINUTES = {5, 10, 15, 30, 45, 60, 90, 120};
    ListView lv_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        lv_timer = (ListView) findViewById(R.id.lv_timer);
        String[] items = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++)
            items[i] = MINUTES[i] + " minutes";
        lv_timer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        lv_timer.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The application context is kept because the activity finishes at once while the delayed
        // task still needs a context.
        final Context context = getApplicationContext();
        // The Handler is bound to the main looper, not to the activity, so the task outlives
        // finish(). Each tap schedules its own task, and none cancels an earlier one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent pause = new Intent("send_to_service_data");
                pause.putExtra("activityMessage", 24);
                // Sent as a global broadcast to reach the service, while the sleeper notice below
                // goes only to local receivers.
                context.sendBroadcast(pause);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sleeper_time_broadcast"));
            }
        }, TimeUnit.MINUTES.toMillis(MINUTES[position]));
        finish();
    }
}
