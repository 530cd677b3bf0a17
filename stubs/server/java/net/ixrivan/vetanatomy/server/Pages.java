/*
 * Stand-in for the web pages the app opens (help centre, legal pages, capping block page, web
 * subscription page), part of the server stand-in, AppServer.
 */
package net.ixrivan.vetanatomy.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web pages the app opens in its web views: the help centre
 * (/hc/&lt;site&gt;/sections/help-center and its articles), the legal pages
 * (/&lt;site&gt;/terms-of-use, terms-of-sale, privacy-policy, subscription-terms-and-conditions), the
 * capping block page (/&lt;site&gt;/capping/vetanatomy/blocked, with the #capping-action-continue link
 * WebDialogViewClient rewrites) and the web subscription page (/&lt;site&gt;/subscribe/vet-anatomy).
 * Plain HTML made here; the text is the stand-in's own.
 */
final class Pages {
    private static final Pattern HELP = Pattern.compile("/hc/([a-z-]+)/sections/help-center");
    private static final Pattern ARTICLE = Pattern.compile("/hc/([a-z-]+)/articles/([a-z-]+)");
    private static final Pattern SITE_PAGE = Pattern.compile("/([a-z]{2}(?:-[a-z]{2})?)/([a-z/-]+)");
    private static final Map<String, String[]> ARTICLES = new LinkedHashMap<>();
    private static final Map<String, String[]> LEGAL = new LinkedHashMap<>();

    static {
        ARTICLES.put("getting-started", new String[]{"Getting started",
                "Open a module from the modules screen, then move through its slices with a swipe, the seek bar or the thumbnails."});
        ARTICLES.put("downloading-modules", new String[]{"Downloading modules",
                "Modules are downloaded from the download screen. With \"Wi-Fi only\" on, downloads wait for a Wi-Fi connection."});
        ARTICLES.put("account-and-subscription", new String[]{"Account and subscription",
                "Create an account with your e-mail address. Premium modules need a subscription bought in the app."});
        ARTICLES.put("contact", new String[]{"Contact us",
                "Use \"Contact us\" in the help screen: it opens an e-mail with a report of your device attached."});
        LEGAL.put("terms-of-use", new String[]{"Terms of use",
                "These terms govern the use of the application and its content."});
        LEGAL.put("terms-of-sale", new String[]{"Terms of sale",
                "Subscriptions are sold through the application store and renew until cancelled."});
        LEGAL.put("subscription-terms-and-conditions", new String[]{"Subscription terms and conditions",
                "A subscription gives access to the premium modules for its period."});
        LEGAL.put("privacy-policy", new String[]{"Privacy policy",
                "The application keeps your account details and usage data as this policy describes."});
    }

    private Pages() {
    }

    /** The page for this path, or null when there is none. */
    static String page(String path) {
        Matcher m = HELP.matcher(path);
        if (m.matches()) {
            StringBuilder list = new StringBuilder("<ul>");
            for (Map.Entry<String, String[]> article : ARTICLES.entrySet()) {
                list.append("<li><a href=\"/hc/").append(m.group(1)).append("/articles/").append(article.getKey()).append("\">")
                        .append(article.getValue()[0]).append("</a></li>");
            }
            return html("Help center", list.append("</ul>").toString());
        }
        m = ARTICLE.matcher(path);
        if (m.matches() && ARTICLES.containsKey(m.group(2))) {
            String[] article = ARTICLES.get(m.group(2));
            return html(article[0], "<p>" + article[1] + "</p><p><a href=\"/hc/" + m.group(1) + "/sections/help-center\">Help center</a></p>");
        }
        m = SITE_PAGE.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String page = m.group(2);
        if (LEGAL.containsKey(page)) {
            return html(LEGAL.get(page)[0], "<p>" + LEGAL.get(page)[1] + "</p>");
        }
        if (page.equals("capping/vetanatomy/blocked")) {
            return html("Account in use", "<p>" + Capping.BLOCKED + "</p>"
                    + "<p><a id=\"capping-action-continue\" href=\"#\">Use it on this device</a></p>");
        }
        if (page.equals("subscribe/vet-anatomy")) {
            return html("Subscribe to Anatomy Atlas", "<p>Subscriptions are bought in the app through the application store."
                    + " This page sells none.</p><p><a href=\"/" + m.group(1) + "/subscription-terms-and-conditions\">Subscription terms</a></p>");
        }
        return null;
    }

    static String notFound(String path) {
        return html("Page not found", "<p>No page at " + path.replace("<", "&lt;") + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
