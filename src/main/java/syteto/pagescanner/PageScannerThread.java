package syteto.pagescanner;

/**
 * Scans the web pages of a web site (see the page scanner screens); WebAdmin holds the running
 * scan.
 */
public class PageScannerThread extends Thread
{
}
