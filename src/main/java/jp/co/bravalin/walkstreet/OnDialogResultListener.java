/*
 * Callback through which a dialog reports its request and result codes.
 */
package jp.co.bravalin.walkstreet;

public interface OnDialogResultListener {
    void onDialogResult(final int requestCode, final int resultCode);
}
