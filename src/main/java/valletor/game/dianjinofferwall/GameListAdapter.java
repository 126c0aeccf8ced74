/*
 * Supplies one list row per stored level, taking the row count from layoutStore.getStepCount. Each
 * getView call builds a new row, without reusing the given view: a right-aligned number, a
 * thumbnail found by drawable name and a description from the level's pipe-separated layout
 * string. getItem and getItemId return null and 0, so callers work from positions alone.
 */
package valletor.game.dianjinofferwall;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class GameListAdapter extends BaseAdapter {
    
    final HuaRDGameActivity activity;

    
    GameListAdapter(HuaRDGameActivity activity) {
        this.activity = activity;
    }

    public final int getCount() {
        return activity.layoutStore.getStepCount();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        // initialize a linear layout, this layout will be a list item
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(2, 2, 2, 2);
        layout.setGravity(Gravity.BOTTOM);
        layout.setBackgroundColor(Color.LTGRAY);
        layout.setBackgroundDrawable(activity.getResources().getDrawable(
                R.drawable.list_bg_selector));

        // initialize a text view displays the index of list item
        TextView indexView = new TextView(activity);
        // Padding with spaces and keeping the last four characters gives a fixed-width number,
        // e.g. 7 becomes "  7." and 108 becomes "108.".
        String indexStr = "     " + (i + 1) + ".";
        indexView.setText(indexStr.substring(
                indexStr.length() - 4, indexStr.length()));
        indexView.setTextColor(Color.BLUE);
        android.text.TextPaint textpaint = indexView.getPaint();
        textpaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        indexView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F);
        indexView.setPadding(3, 2, 3, 3);
        indexView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        layout.addView(indexView);

        // initialize a image view, it display a scaled-down picture of notch layout on list item.
        int pkgInt;
        ApplicationInfo appinfo = activity.appContext.getApplicationInfo();
        // The first 108 positions use drawables named lay001 to lay108 from the zero-padded
        // position; later rows share lay_user. getIdentifier returns 0 when no such drawable
        // exists.
        if (i < 108) {
            String intStr = "000" + (i + 1);
            pkgInt = activity.appContext.getResources().getIdentifier(
                 "lay" + intStr.substring(intStr.length() - 3, intStr.length()),
                    "drawable", appinfo.packageName);
        } else {
            pkgInt = activity.appContext.getResources().getIdentifier(
                    "lay_user", "drawable", appinfo.packageName);
        }
        ImageView imageview = new ImageView(activity);
        imageview.setImageDrawable(activity.getResources().getDrawable(pkgInt));
        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
        imageview.setLayoutParams(new Gallery.LayoutParams(40, 32));
        imageview.setPadding(2, 0, 2, 0);
        layout.addView(imageview);

        // get the configuration of notch, e.g. name and number of steps.
        String s1 = activity.layoutStore.getStepLayout(i);
        // split takes a regular expression, so the pipe is escaped; field 0 is shown as the name
        // and field 11 as the step count, so the string needs at least 12 fields.
        String as[] = s1.split("\\|");

        // initialize a text view displays the description of notch on list item
        TextView desView = new TextView(activity);
        desView.setText(as[0] + "(步:" + as[11] + ")");
        desView.setTextColor(Color.BLUE);
        desView.getPaint().setTextAlign(android.graphics.Paint.Align.LEFT);
        desView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F);
        desView.setPadding(3, 2, 3, 2);
        desView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        layout.addView(desView);

        return layout;
    }
}
