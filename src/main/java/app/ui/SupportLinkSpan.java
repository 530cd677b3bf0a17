/*
 * Backs two clickable links in DeleteAccountFragment text, chosen by kind. Kind 0 builds a
 * plain-text diagnostics block and opens a chooser for an email to support, attaching the block as
 * a file when it can be written. The block covers app name and version, Play Store presence,
 * Android release and SDK level, MUID, account mail, membership and site status. Any other kind
 * opens the localized privacy policy page in BrowserLauncher. Both kinds draw underlined text in
 * the primary text color.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.FileProvider;

import app.support.UserSession;

import fensator.library.application.FensaTorApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import net.ixrivan.vetanatomy.R;

import unnamed.AccessLevel;

public final class SupportLinkSpan extends ClickableSpan {
    public final int kind;
    public final DeleteAccountFragment fragment;

    public SupportLinkSpan(DeleteAccountFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final void onClick(View widget) {
        switch (kind) {
            case 0:
                Activity activity = fragment.getActivity();
                StringBuilder stringBuilder = new StringBuilder("\n\n");
                stringBuilder.append("--------------------------\n");
                stringBuilder.append(" Application: ").append(FensaTorApplication.instance.getString(R.string.app_name)).append('\n');
                stringBuilder.append(" Application version: 4.1.4 (69)").append('\n');
                stringBuilder.append(" Playstore installed: ").append(FensaTorApplication.isPlayStoreInstalled() ? "yes" : "no").append('\n');
                stringBuilder.append(" Android version: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(')').append('\n');
                stringBuilder.append(" NORVEX MUID: ").append(FensaTorApplication.getMuid()).append('\n');

                String account = "";

                // Guests get no account line; a signed-in user's mail is placed ahead of the
                // status lines.
                if (!UserSession.isGuest()) {
                    UserSession user = UserSession.getCurrent();
                    account += " NORVEX Account: " + user.mail + "\n";
                }

                String status = null;

                // Ordinal 1 writes the member status and ordinal 2 the premium status with its
                // expiry. Any other ordinal leaves status null, so the unregistered line is used.
                switch (AccessLevel.ordinal(UserSession.computeAction(UserSession.getCurrent()))) {
                    case 1:
                        status = " Status: " + FensaTorApplication.instance.getString(R.string.status_member) + '\n';
                        break;
                    case 2:
                        UserSession user = UserSession.getCurrent();
                        Long invalidationDate = user.getInvalidationDate();

                        // institution subscriptions are shown 14 days (in seconds) later
                        if (invalidationDate != null && user.isInstitution) {
                            invalidationDate = invalidationDate + 1209600L;
                        }
                        // invalidationDate is in seconds, hence the multiplication by 1000 for
                        // Date; for example, 1000 plus 1209600 gives 1210600 seconds before
                        // formatting. A missing date prints as "?".
                        String date = invalidationDate != null ?
                                ((CharSequence) DateFormat.format("yyyy-MM-dd", new Date(invalidationDate * 1000L))).toString() : "?";
                        status = " Status: " + FensaTorApplication.instance.getString(R.string.status_premium) + '\n';
                        status += " Subscription expires: " + date + '\n';
                        String provider = user.provider;
                        if (provider != null) {
                            status += " Provider: " + provider + '\n';
                        }
                        if (user.isInstitution) {
                            status += " Institution: true" + '\n';
                        }
                        break;
                }
                if (status == null) {
                    status = " Status: " + FensaTorApplication.instance.getString(R.string.status_unregistered) + '\n';
                }

                // The account line always comes before the status lines, and the site status line,
                // if any, comes last.
                status = account + status;

                Integer siteStatus = UserSession.getCurrent().siteStatus;
                if (siteStatus != null) {
                    status += " Site status: " + siteStatus + '\n';
                }

                stringBuilder.append(status);
                stringBuilder.append("--------------------------\n\n");
                String string = stringBuilder.toString();
                String string2 = "Android Support";
                String str = FensaTorApplication.instance.getString(R.string.app_name) + " " + string2;
                Intent intent = new Intent("android.intent.action.SEND");
                // message/rfc822 as the type offers the intent to apps that handle email.
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@norvex.example"});
                intent.putExtra("android.intent.extra.SUBJECT", str);
                // The body starts empty because the attached file carries the diagnostics block.
                intent.putExtra("android.intent.extra.TEXT", "");

                try {
                    File createTempFile = File.createTempFile("support", ".txt", FensaTorApplication.instance.getExternalCacheDir());
                    try (FileWriter fileWriter = new FileWriter(createTempFile)) {
                        fileWriter.write(string);
                        fileWriter.flush();
                    }
                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the chosen mail app read
                    // the attached file through the content uri.
                    intent.addFlags(1);
                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(FensaTorApplication.instance, FensaTorApplication.instance.getPackageName() + ".provider", createTempFile));
                    activity.startActivity(Intent.createChooser(intent, FensaTorApplication.instance.getString(R.string.contact_us)));
                    return;
                } catch (IOException e) {
                }
                // Reached only when creating or writing the temporary file throws IOException. The
                // block then goes into the message body instead, and 268435456 is
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(268435456);
                intent.putExtra("android.intent.extra.TEXT", string);
                activity.startActivity(Intent.createChooser(intent, FensaTorApplication.instance.getString(R.string.contact_us)));
                return;
            default:
                // The address is the site root, then getSiteAccess() as a path segment, then the
                // localized privacy_policy_path; the localized privacy_policy string is the title.
                BrowserLauncher.show(fragment.getActivity(), "https://www.norvex.example/" + FensaTorApplication.getSiteAccess() + "/" + fragment.getString(R.string.privacy_policy_path), fragment.getString(R.string.privacy_policy));
                return;
        }
    }

    /**
     * Both kinds draw the same way: primary text color, underlined.
     */
    public final void updateDrawState(TextPaint textPaint) {
        switch (kind) {
            case 0:
                textPaint.setColor(fragment.getResources().getColor(R.color.text_primary_color));
                textPaint.setUnderlineText(true);
                return;
            default:
                textPaint.setColor(fragment.getResources().getColor(R.color.text_primary_color));
                textPaint.setUnderlineText(true);
                return;
        }
    }
}
