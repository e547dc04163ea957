package yo.host.ui.alarm;

import android.app.Activity;

/**
 * The alarm list, opened by a tap on a landscape clock. Empty: no alarms are kept here.
 */
public class AlarmListActivity extends Activity {
}
