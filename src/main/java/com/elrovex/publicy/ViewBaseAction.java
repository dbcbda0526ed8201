/*
 * Declares the show and hide calls that a panel view such as ViewRightzhen implements.
 */
package com.elrovex.publicy;

public interface ViewBaseAction {
	public void show();
    public void hide();
}
