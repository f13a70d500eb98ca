/*
 * Reads export settings from the ExportConfig.xml text resource and answers typed questions about
 * them: debug and employee-name flags, per-modifier time accounting and segment type, and date and
 * time formats. getExportConfig keeps the parsed set in a static field, and the flag and modifier
 * lookups share it. Each of the three format getters first runs a one-time setup that builds
 * default patterns and then applies any configured ones.
 */
package com.talnonor.ssw.kronos;

import com.talnonor.config.ConfigSet;
import com.talnonor.ui.SwingPortal;

import java.text.SimpleDateFormat;

public class ExportConfigUtils {
  private ExportConfigUtils() {}

  /**
   * Loaded on first use by getExportConfig and kept for the life of the class.
   */
  private static ConfigSet exportConfig = null;

  public static ConfigSet getExportConfig() {
    if (exportConfig != null)
      return exportConfig;

    ConfigSet config = new ConfigSet(SwingPortal.getTextResource("/tomax/ExportConfig.xml"));
    exportConfig = config;
    return exportConfig;
  }

  /**
   * Only a real Boolean true counts, so a missing key or a value of another type, such as the
   * string "true", gives false.
   */
  public static boolean isDebugMode() {
    ConfigSet config = getExportConfig();
    if (config.get("debug") instanceof Boolean &&
        ((Boolean) config.get("debug")).booleanValue()) {
      return true;
    } else
      return false;
  }

  public static boolean sendEmployeeName() {
    ConfigSet config = getExportConfig();
    if (config.get("sendEmployeeName") instanceof Boolean &&
        ((Boolean) config.get("sendEmployeeName")).booleanValue()) {
      return true;
    } else
      return false;
  }

  /**
   * False when the name is null, when no modifier entry matches, or when accountForTime is absent
   * or not a Boolean.
   */
  public static boolean isModifierAccountingForTime(String modifierName) {
    ConfigSet config = getConfigForModifier(modifierName);
    if (config == null)
      return false;

    Object accountForTime = config.get("accountForTime");
    if (accountForTime instanceof Boolean) {
      return ((Boolean) accountForTime).booleanValue();
    } else
      return false;
  }

  /**
   * Returns a name only when three things hold: the modifier accounts for time, sendAsShiftSegment
   * is Boolean true, and segmentTypeName is a String. Otherwise it returns null. The accounting
   * check also ensures the lookup below finds a config, so config is not null there.
   */
  public static String getModifierSegmentTypeName(String modifierName) {
    if (!ExportConfigUtils.isModifierAccountingForTime(modifierName))
      return null;

    ConfigSet config = getConfigForModifier(modifierName);
    Object sendAsShiftSegment = config.get("sendAsShiftSegment");
    if (sendAsShiftSegment instanceof Boolean &&
        ((Boolean) sendAsShiftSegment).booleanValue()) {
      Object segmentTypeName = config.get("segmentTypeName");
      if (segmentTypeName instanceof String) {
        return (String) segmentTypeName;
      }
    } 
    return null;
  }

  /**
   * Scans the indexed "modifier" entries in order and returns the first whose sswModifierName
   * equals the given name ignoring case, so "Lunch" matches "LUNCH". A later entry with the same
   * name is never reached.
   */
  private static ConfigSet getConfigForModifier(String modifierName) {
    if (modifierName == null)
      return null;

    int count = getExportConfig().getIndexCount("modifier");
    for (int i = 0; i < count; i++) {
      ConfigSet config = (ConfigSet) getExportConfig().get("modifier", i);
      Object sswModifierName = config.get("sswModifierName");
      if (sswModifierName instanceof String &&
          modifierName.equalsIgnoreCase((String) sswModifierName)) {
        return config;
      }
    }
    return null;
  }

  private static SimpleDateFormat formatDateOnly;
  private static SimpleDateFormat formatDateTime;
  private static SimpleDateFormat formatTimeOnly;
  private static void initFormatsFromConfig() {
    // All three formats are assigned together, so testing one of them is enough to skip repeat
    // setup.
    if (formatDateTime != null)
      return;

    formatDateOnly = new SimpleDateFormat("MM/dd/yyyy");
    formatDateTime = new SimpleDateFormat("MM/dd/yyyy hh:mma");
    formatTimeOnly = new SimpleDateFormat("hh:mma");
    ConfigSet config = new ConfigSet(SwingPortal.getTextResource("/tomax/ExportConfig.xml"));
    // A configured pattern replaces the default. The value is cast to String, so a value of
    // another type fails with ClassCastException.
    if (config.get("formatDateTime") != null)
      formatDateTime = new SimpleDateFormat((String) config.get("formatDateTime"));

    if (config.get("formatDateOnly") != null)
      formatDateOnly = new SimpleDateFormat((String) config.get("formatDateOnly"));

    if (config.get("formatTimeOnly") != null)
      formatTimeOnly = new SimpleDateFormat((String) config.get("formatTimeOnly"));
  }

  public static SimpleDateFormat getFormatDateOnly() {
    initFormatsFromConfig();
    return formatDateOnly;
  }
  public static SimpleDateFormat getFormatDateTime() {
    initFormatsFromConfig();
    return formatDateTime;
  }
  public static SimpleDateFormat getFormatTimeOnly() {
    initFormatsFromConfig();
    return formatTimeOnly;
  }
}
