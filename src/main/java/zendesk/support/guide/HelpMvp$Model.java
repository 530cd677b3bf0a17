/*
 * A model contract for loading articles, either filtered by lists of categories, sections and
 * labels, or for a single SectionItem.
 */
package zendesk.support.guide;

import java.util.List;

import webdialog.ProfileFragment;

import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labels, ProfileFragment callback);

    void getArticlesForSection(SectionItem section, String[] labels, ProfileFragment callback);
}
