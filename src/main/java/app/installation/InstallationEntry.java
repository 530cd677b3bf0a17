/*
 * Holds an immutable snapshot of an installation's identifier, registration status, tokens, token
 * timing and error text, with value-based equals, hashCode and toString. equals and hashCode read
 * the same seven fields, so entries that are equal always share a hash code and can serve as map
 * keys.
 */
package app.installation;

import android.support.v4.media.d_2;

import androidx.appcompat.widget.s4_2;

public final class InstallationEntry {
    public final String firebaseInstallationId;
    public final RegistrationStatus registrationStatus;
    public final String authToken;
    public final String refreshToken;
    public final long expiresInSecs;
    public final long tokenCreationEpochInSecs;
    public final String fisError;
    public static final int NOT_SET = 0;

    static {
        // A default builder is configured and built; the result is discarded.
        s4_2 builder = new s4_2();
        builder.f = 0L;
        builder.i(RegistrationStatus.ATTEMPT_MIGRATION);
        builder.e = 0L;
        builder.f();
    }

    /**
     * Stores the arguments without checks. The strings may be null, but equals and hashCode
     * dereference registrationStatus, so a null there makes those calls throw.
     */
    public InstallationEntry(String firebaseInstallationId,
                             RegistrationStatus registrationStatus, String authToken,
                             String refreshToken, long expiresInSecs, long tokenCreationEpochInSecs,
                             String fisError) {
        this.firebaseInstallationId = firebaseInstallationId;
        this.registrationStatus = registrationStatus;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.expiresInSecs = expiresInSecs;
        this.tokenCreationEpochInSecs = tokenCreationEpochInSecs;
        this.fisError = fisError;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof InstallationEntry)) {
            return false;
        } else {
            InstallationEntry persistedInstallationEntry = (InstallationEntry)o;
            String thisValue = this.firebaseInstallationId;
            String otherValue = persistedInstallationEntry.firebaseInstallationId;
            // This is a null-safe match: two nulls are equal, while a null and a non-null are not.
            // The same test repeats for authToken, refreshToken and fisError.
            if (thisValue != null ? !thisValue.equals(otherValue) : otherValue != null) {
                return false;
            } else if (!this.registrationStatus.equals(persistedInstallationEntry.registrationStatus)) {
                return false;
            } else {
                thisValue = this.authToken;
                otherValue = persistedInstallationEntry.authToken;
                if (thisValue != null ? !thisValue.equals(otherValue) : otherValue != null) {
                    return false;
                } else {
                    thisValue = this.refreshToken;
                    otherValue = persistedInstallationEntry.refreshToken;
                    if (thisValue != null ? !thisValue.equals(otherValue) : otherValue != null) {
                        return false;
                    } else if (this.expiresInSecs != persistedInstallationEntry.expiresInSecs) {
                        return false;
                    } else if (this.tokenCreationEpochInSecs != persistedInstallationEntry.tokenCreationEpochInSecs) {
                        return false;
                    } else {
                        thisValue = this.fisError;
                        otherValue = persistedInstallationEntry.fisError;
                        if (thisValue != null) {
                            return thisValue.equals(otherValue);
                        } else {
                            return otherValue == null;
                        }
                    }
                }
            }
        }
    }

    public int hashCode() {
        // For each field, XORs the field's hash into h and then multiplies by 1000003, so field
        // order affects the result. A null string adds 0.
        int h = 1000003;
        h = h ^ (this.firebaseInstallationId == null ? 0 : this.firebaseInstallationId.hashCode());
        h *= 1000003;
        h ^= this.registrationStatus.hashCode();
        h *= 1000003;
        h ^= this.authToken == null ? 0 : this.authToken.hashCode();
        h *= 1000003;
        h ^= this.refreshToken == null ? 0 : this.refreshToken.hashCode();
        h *= 1000003;
        // A long folds to an int by XORing its high and low 32 bits. For expiresInSecs 3600 the
        // high half is 0, so it contributes 3600.
        h ^= (int)(this.expiresInSecs ^ this.expiresInSecs >>> 32);
        h *= 1000003;
        h ^= (int)(this.tokenCreationEpochInSecs ^ this.tokenCreationEpochInSecs >>> 32);
        h *= 1000003;
        h ^= this.fisError == null ? 0 : this.fisError.hashCode();
        return h;
    }

    public String toString() {
        // Lists all seven fields in declaration order, with fisError and the closing brace
        // appended last.
        StringBuilder builder = (new StringBuilder()).append("PersistedInstallationEntry{firebaseInstallationId=").append(this.firebaseInstallationId).append(", registrationStatus=").append(this.registrationStatus).append(", authToken=").append(this.authToken).append(", refreshToken=").append(this.refreshToken).append(", expiresInSecs=").append(this.expiresInSecs).append(", tokenCreationEpochInSecs=").append(this.tokenCreationEpochInSecs).append(", fisError=");
        String error = this.fisError;
        return d_2.e(builder, error, "}");
    }

}
