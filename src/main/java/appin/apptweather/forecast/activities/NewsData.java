/*
 * Holds one news article's text fields; fetchNews fills them through the setters and the list
 * adapter can read them back through the getters.
 */
package appin.apptweather.forecast.activities;

public class NewsData {
    /**
     * The fields are public as well and stay null until their setters run.
     */
    public String Title,Auther,Description,Url,UrlToImage,PublishAt;


    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getUrlToImage() {
        return UrlToImage;
    }

    public void setUrlToImage(String urlToImage) {
        UrlToImage = urlToImage;
    }

    public String getPublishAt() {
        return PublishAt;
    }

    public void setPublishAt(String publishAt) {
        PublishAt = publishAt;
    }

    public void setAuther(String auther) {
        Auther = auther;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getAuther() {
        return Auther;
    }

    public String  getTitle() {
        return Title;
    }
}
