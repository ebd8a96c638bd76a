package com.welmeza.common;

import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;

/**
 * POJO class for a link.
 * <p>
 * A link can display it's name (title with no style tag) or it's full address
 * (link field).
 * 
 */
public class Link {

    private String title;
    private String link;
    private boolean selected;

    /**
     * Shared by every caller of the static methods below. Entries stay until clearLinks runs, and
     * duplicates are kept.
     */
    private static ArrayList<Link> links = new ArrayList<Link>();

    /**
     * Create a link object from a title and a link
     * 
     * @param title
     *            of the link
     * @param link
     *            address of the link
     */
    public Link(String title, String link) {
        this.title = title;
        this.link = link;
        selected = false;
    }

    /**
     * Return the name of the link
     * 
     * @return the name of the link with no style tag
     */
    public Spanned getTitle() {
        // Parsed again on each call, so markup in the title becomes styled text instead of showing
        // as tags.
        return Html.fromHtml(title);

    }

    /**
     * Return the address of the link.
     * 
     * @return the address of the link
     */
    public String getLink() {
        return link;
    }

    /**
     * Return if the link was selected by the user
     * 
     * @return whether the link was selected by the user
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set if the link was selected by the user
     * 
     * @param selected
     *            whether the link was selected by the user
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Return a string representation of the link. Return the name of the link
     * 
     * @return a string representation of the link
     */
    @Override
    public String toString() {

        return Html.fromHtml(title).toString();
    }

    public static void addLink(Link link) {
        links.add(link);
    }

    /**
     * Titles come out in list order, so index i of the array matches getLinks().get(i). An empty
     * list gives an empty array.
     */
    public static Spanned[] getLinksName() {
        Spanned[] linksName = new Spanned[links.size()];
        for (int i = 0; i < linksName.length; i++) {
            linksName[i] = links.get(i).getTitle();
        }
        return linksName;
    }

    /**
     * Returns the shared list itself, not a copy, so changes made through it are seen by every
     * other caller.
     */
    public static ArrayList<Link> getLinks() {
        return links;
    }

    public static void clearLinks() {
        links.clear();
    }
}
