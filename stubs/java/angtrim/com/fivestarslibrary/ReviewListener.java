/*
 * Stand-in for the five-stars rating dialog library, which no registry serves here: see
 * FiveStarsDialog.
 */
package angtrim.com.fivestarslibrary;

public interface ReviewListener {
    void onReview(int stars);
}
