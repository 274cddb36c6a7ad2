/*
 * Holds one process-wide ordered list of open pages in a static LinkedList, where a page's
 * position is its tab index. Methods that change the list are synchronized on the class. Any
 * SafeWebView that is replaced, removed or cleared first has its timers paused and its child views
 * removed.
 */
package in.elmeno.pointo.tabs;

import in.elmeno.pointo.view.PageView;
import in.elmeno.pointo.web.SafeWebView;

import java.util.LinkedList;
import java.util.List;

public class PageStack {
    private static List<PageView> pages = new LinkedList<>();

    public static int count() {
        return pages.size();
    }

    public static PageView getPage(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count()-1.
        return pages.get(index);
    }

    public static synchronized void addPage(PageView page) {
        pages.add(page);
    }

    public static synchronized void replacePage(PageView page, int index) {
        // Only the outgoing page is paused and emptied; the incoming page is stored as given.
        if(pages.get(index) instanceof SafeWebView){
            ((SafeWebView) pages.get(index)).pauseTimers();
            ((SafeWebView) pages.get(index)).removeAllViews();
        }
        pages.set(index, page);
    }

    public static void clearAll() {
        synchronized(PageStack.class) {
            for(PageView page : pages){
                if(page instanceof SafeWebView){
                    ((SafeWebView) page).pauseTimers();
                    ((SafeWebView) page).removeAllViews();
                }
            }
            pages.clear();
        }
    }

    public static synchronized void removePage(PageView page) {
        if(page instanceof SafeWebView){
            ((SafeWebView) page).pauseTimers();
            ((SafeWebView) page).removeAllViews();
        }
        // Removes the first entry equal to page. The pause and view removal above happen even when
        // the page is not in the list.
        pages.remove(page);
    }

    public static synchronized void insertPage(PageView page, int index) {
        // index may equal count() to append; pages at or after index shift up by one.
        pages.add(index, page);
    }

    public static int indexOfPage(PageView page) {
        return pages.indexOf(page);
    }
}
