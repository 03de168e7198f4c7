/*
 * Enumerates the audit field kinds a form can carry, each paired with the definition string that
 * getClassDefinition returns for it.
 */
package com.torlatro.validate;

import com.torlatro.commons.audit.AuditFieldClass;

public enum AuditClass implements AuditFieldClass {
  AUDIO("audioAudit"), TEXT("textAudit"), SPEED_VIOLATIONS_COUNT("svCount"),
  SPEED_VIOLATIONS_LIST("svList"), SPEED_VIOLATIONS_AUDIO("svAudioAudit"),
  STREAM_LIGHT_LEVEL("stream_lux"), STREAM_SOUND_LEVEL("stream_db"), STREAM_SOUND_PITCH("stream_hz"),
  STREAM_MOVEMENT("stream_accel"), STREAM_CONVERSATION("stream_conv"),
  /**
   * Basic statistic definitions end in an underscore, unlike the rest.
   * InvalidRepeatedFieldsValidationCheck labels any definition starting with stat_ as a sensor
   * statistic and any starting with stream_ as a sensor stream.
   */
  BASIC_STAT_LIGHT_LEVEL("stat_lux_"), BASIC_STAT_SOUND_LEVEL("stat_db_"),
  BASIC_STAT_SOUND_PITCH("stat_hz_"), BASIC_STAT_MOVEMENT("stat_accel_"),
  GEN_INF_STAT_LIGHT_LEVEL("stat_pct_lux"), GEN_INF_STAT_SOUND_LEVEL("stat_pct_db"), GEN_INF_STAT_SOUND_PITCH("stat_pct_hz"), GEN_INF_STAT_MOVEMENT("stat_pct_accel"),
  SPEC_INF_STAT_QUIET("stat_pct_quiet"), SPEC_INF_STAT_MOVING("stat_pct_moving"), SPEC_INF_STAT_STILL("stat_pct_still"), SPEC_INF_STAT_CONVERSATION("stat_pct_conv"),
  COMMENTS("comments");

  private final String classDefinition;

  AuditClass(String classDefinition) {
    this.classDefinition = classDefinition;
  }

  @Override
  public String getClassDefinition() {
    return classDefinition;
  }
}
