/*
 * Builds a plain-text diagnostics report about the app, the device and the current user session,
 * and offers it through a chooser of mail apps. The report is written to a temp file in the
 * external cache and attached through a FileProvider. If writing or sharing that file fails, the
 * same text goes into the mail body instead.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import androidx.core.content.FileProvider;

import fensator.library.application.FensaTorApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import net.ixrivan.vetanatomy.R;

import app.support.UserSession;

import unnamed.AccessLevel;

/**
 * Kind 0 composes and sends the support mail. Any other kind closes the help dialog.
 */
public final class SupportEmailClickListener implements View.OnClickListener {
    public final int kind;
    public final HelpFragment fragment;

    public SupportEmailClickListener(HelpFragment helpFragment, int i) {
        this.kind = i;
        this.fragment = helpFragment;
    }

    @Override
    public final void onClick(View view) {
        String str;
        String str2;
        int i = this.kind;
        HelpFragment helpFragment = this.fragment;
        switch (i) {
            case 0:
                UserSession currentSession = UserSession.getCurrent();
                // Guests get no account line. Other users get the session's mail address.
                String str3 = !UserSession.isGuest()
                        ? " Medivue Account: " + currentSession.mail + "\n" : "";
                // Level 1 reports member status and level 2 reports premium with expiry details.
                // Any other level leaves str null, which becomes the unregistered status line
                // below.
                int levelOf = AccessLevel.levelOf(UserSession.computeAction(currentSession));
                if (levelOf == 1) {
                    str = " Status: " + helpFragment.getString(R.string.status_member) + "\n";
                } else if (levelOf != 2) {
                    str = null;
                } else {
                    // The date is in seconds since the epoch and is multiplied by 1000 for Date. A
                    // missing date prints "?".
                    Long invalidationDate = currentSession.getInvalidationDate();
                    if (invalidationDate != null) {
                        // institutional accounts: 14 more days (in seconds)
                        Long valueOf = currentSession.isInstitution ? Long.valueOf(invalidationDate.longValue() + 1209600L) : invalidationDate;
                        str2 = DateFormat.format("yyyy-MM-dd", new Date(valueOf.longValue() * 1000L)).toString();
                    } else {
                        str2 = "?";
                    }
                    str = " Status: " + helpFragment.getString(R.string.status_premium) + "\n Subscription expires: " + str2 + "\n";
                    String provider = currentSession.provider;
                    // The provider and institution lines are added only when there is a value for
                    // them.
                    if (provider != null) {
                        str = str + " Provider: " + provider + "\n";
                    }
                    if (currentSession.isInstitution) {
                        str = str + " Institution: true\n";
                    }
                }
                String c = str3 +
                        (str == null ? " Status: " + helpFragment.getString(R.string.status_unregistered) + "\n" : str);
                // The site status line is added only when the session has one.
                Integer num2 = currentSession.siteStatus;
                if (num2 != null) {
                    c = c + " Site status: " + num2 + "\n";
                }
                // The report block lists the app name and version, whether the Play Store is
                // installed, the OS release and SDK level, the MUID and the session lines, framed
                // by dashed lines.
                String str4 = "\n\n--------------------------\n Application: " + helpFragment.getString(R.string.app_name) + "\n Application version: 4.1.4 (69)\n Playstore installed: " + (FensaTorApplication.isPlayStoreInstalled() ? "yes" : "no") + "\n Android version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n Medivue MUID: " + FensaTorApplication.getMuid() + "\n" + c + "--------------------------\n\n";
                String string2 = helpFragment.getString(R.string.app_name) + " Android Support";
                Intent intent = new Intent("android.intent.action.SEND");
                // The message/rfc822 type limits the chooser to apps that handle mail.
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@support.example"});
                intent.putExtra("android.intent.extra.SUBJECT", string2);
                // The body starts empty and is filled only on the fallback path.
                intent.putExtra("android.intent.extra.TEXT", "");
                try {
                    // createTempFile gives each click its own uniquely named file.
                    File file = File.createTempFile("support", ".txt", FensaTorApplication.instance.getExternalCacheDir());
                    // try-with-resources closes the writer before the file is shared.
                    try (Writer writer = new FileWriter(file)) {
                        writer.write(str4);
                        writer.flush();
                    }
                    // This grants the receiving mail app read access to the content URI. Without
                    // it, the attachment can't be opened.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".provider". getUriForFile throws
                    // IllegalArgumentException when that provider or the file's path isn't
                    // configured, and the catch below handles that.
                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(FensaTorApplication.instance, FensaTorApplication.instance.getPackageName() + ".provider", file));
                    helpFragment.startActivity(Intent.createChooser(intent, helpFragment.getString(R.string.contact_us)));
                    return;
                } catch (IOException | IllegalArgumentException e) {
                    // without an attachment the report goes into the mail body
                    intent.putExtra("android.intent.extra.TEXT", str4);
                    helpFragment.startActivity(Intent.createChooser(intent, helpFragment.getString(R.string.contact_us)));
                    return;
                }
            default:
                helpFragment.dismiss();
                return;
        }
    }
}
