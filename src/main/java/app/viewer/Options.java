/*
 * Bundles a fixed integer code with a mutable level and two nullable Boolean flags, all set by the
 * constructor.
 */
package app.viewer;

public final class Options {
  public final int code;
  public int level = 0;
  public Boolean enabled = null;
  public Boolean active = null;

  public Options(final int code, int level, Boolean enabled, Boolean active) {
    this.code = code;
    this.level = level;
    this.enabled = enabled;
    this.active = active;
  }
}
