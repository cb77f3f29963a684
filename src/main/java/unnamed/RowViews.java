/*
 * Creates list-row views in code: itemTexts builds on column and text, and the row classes combine
 * these with picture. Sizes given in dp go through ActivityChecker.dpToPx, while picture takes its
 * width and height as pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

/**
 * The building blocks of the list rows.
 */
public class RowViews {

    public static final int TEXT = Color.rgb(32, 32, 32);
    public static final int BRAND = Color.rgb(10, 75, 140);

    public static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = ActivityChecker.dpToPx(context, 8f);
        // 8dp on each side, converted for the screen density.
        column.setPadding(pad, pad, pad, pad);
        return column;
    }

    /** A text line, left out (gone) when the text is empty. */
    public static TextView text(Context context, CharSequence text, float sp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // GONE rather than INVISIBLE, so an empty line takes no space in its column.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }

    /** A picture loaded from its URL (placeholder while loading), with a play badge when it has a video. */
    public static FrameLayout picture(Context context, String url, int width, int height, boolean video) {
        FrameLayout frame = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width and height go straight into the layout params, so they are pixels or a
        // LayoutParams constant.
        frame.addView(image, new FrameLayout.LayoutParams(width, height));
        int placeholder = Application.getResourceHelper().getPlaceholderId();
        if (StringUtils.isNotEmpty(url)) {
            // The placeholder shows while loading and stays when loading fails.
            Application.getInstance().getImageLoader().load(url).placeholder(placeholder).error(placeholder).into(image);
        } else {
            image.setImageResource(placeholder);
        }
        if (video) {
            ImageView play = new ImageView(context);
            // The FrameLayout stacks the badge over the image, centred and 36dp square.
            play.setImageResource(DrawableRes.play);
            int size = ActivityChecker.dpToPx(context, 36f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = android.view.Gravity.CENTER;
            frame.addView(play, lp);
        }
        return frame;
    }

    /** An item's head and title (in the given colours) and, when asked, its date. */
    public static LinearLayout itemTexts(Context context, DTCDataObject item, float titleSp, int headColor, int titleColor, boolean withDate) {
        LinearLayout texts = column(context);
        // Head and date are fixed at 12sp; only the title size and the two colours are passed in,
        // and an empty head or date hides itself.
        texts.addView(text(context, item.getTitleHead(), 12f, headColor, false));
        texts.addView(text(context, item.getTitle(), titleSp, titleColor, true));
        if (withDate) {
            texts.addView(text(context, item.getDate(), 12f, TEXT, false));
        }
        return texts;
    }

    /** The height of a 16:9 picture of the given width. */
    public static int wideHeight(int width) {
        // Integer arithmetic rounds down: 320 gives 180, and 100 gives 56.
        return width * 9 / 16;
    }
}
