package com.torlatro.commons.audit;

/**
 * An audit field class, known by the definition string that a field's appearance begins with.
 */
public interface AuditFieldClass {
	/**
	 * Matched as a prefix of each appearance word, so a definition also matches longer words that
	 * start with it.
	 */
	public String getClassDefinition();
}
