/*
 * Search screen that inherits all of its behaviour from CellarActivity.
 */
package de.obvolio.android;

public class SearchActivity extends CellarActivity {

}
