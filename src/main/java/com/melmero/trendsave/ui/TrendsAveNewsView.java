package com.melmero.trendsave.ui;

/**
 * A shop's news page (extras "title" and "url"), shown like any other library web page.
 */
public class TrendsAveNewsView extends TrendsAveWebViewActivity {
}
