/*
 * Holds one tab's URL and title, returning "about:blank" and "Web Page" when they are null.
 */
package acr.browser.proxybrowser_globalappstudio.tabs;

public class TabInfo
{
    private String url;
    private String title;
    private int createdAt;

    public TabInfo()
    {
        // The millisecond clock is narrowed to int, keeping only its low 32 bits, so the value
        // wraps and can be negative.
        createdAt = (int) System.currentTimeMillis();
    }

    public TabInfo(String url, String title)
    {
        this.url = url;
        this.title = title;
        createdAt = (int) System.currentTimeMillis();
    }

    public String getUrl()
    {
        if(url != null)
        {
            return url;
        }

        else
        {
            return "about:blank";

        }
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTitle()
    {
        if(title != null)
        {
            return title;
        }

        else
        {
            return "Web Page";
        }
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
