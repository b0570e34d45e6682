/*
 * Stand-in for the five-stars rating dialog library, which no registry serves here. It counts the
 * app's launches and, from the n-th one until the user has rated, shows a dialog with a five-star
 * RatingBar; on OK a rating above the upper bound goes to the ReviewListener, any other to the
 * NegativeReviewListener.
 */
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class FiveStarsDialog {
    private static final String PREFS_NAME = "five_stars_dialog";

    private final Context context;
    private final SharedPreferences prefs;
    private String title;
    private String rateText;
    private int upperBound = 4;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;

    /**
     * supportEmail is ignored here, so a rating at or below the upper bound with no
     * NegativeReviewListener does nothing; the library instead opens an email to that address.
     */
    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    /**
     * Only the ordinary behaviour (false) is offered.
     */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
        return this;
    }

    /**
     * Counts this launch and shows the dialog from the given launch on, until the user has rated.
     */
    public FiveStarsDialog showAfter(int launches) {
        if (prefs.getBoolean("rated", false)) {
            return this;
        }
        int count = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", count).apply();
        if (count >= launches) {
            show();
        }
        return this;
    }

    private void show() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        LinearLayout frame = new LinearLayout(context);
        frame.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rateText)
                .setView(frame)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int stars = (int) ratingBar.getRating();
                        prefs.edit().putBoolean("rated", true).apply();
                        if (stars > upperBound) {
                            if (reviewListener != null) {
                                reviewListener.onReview(stars);
                            }
                        } else if (negativeReviewListener != null) {
                            negativeReviewListener.onNegativeReview(stars);
                        }
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }
}
