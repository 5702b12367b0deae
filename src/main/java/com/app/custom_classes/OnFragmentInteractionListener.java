/*
 * Declares callbacks for a button action carrying its text, for loading more, and for load
 * completion.
 */
package com.app.custom_classes;

public interface OnFragmentInteractionListener {

    public void onButtonActionPerformed(String buttonText);

    public void onLoadMore();

    public void onCustomeFragmentLoaded(boolean showloader);
}
