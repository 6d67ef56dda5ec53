package com.radaee.view;

/**
 * Stand-in for the Radaee PDF SDK's com.radaee.view.PDFVPage (a page of Radaee's page views; not
 * served by any registry). The app only names the type in page listener callbacks.
 */
public class PDFVPage {
}
