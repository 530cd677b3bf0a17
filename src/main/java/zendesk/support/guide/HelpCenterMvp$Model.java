/*
 * A model contract with two void operations, a settings lookup and a filtered search, each taking
 * a ProfileFragment argument.
 */
package zendesk.support.guide;

import java.util.List;

import webdialog.ProfileFragment;

public interface HelpCenterMvp$Model {
    void getSettings(ProfileFragment callback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labels, ProfileFragment callback);
}
