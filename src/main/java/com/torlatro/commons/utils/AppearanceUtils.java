package com.torlatro.commons.utils;

import com.torlatro.commons.audit.AuditFieldClass;

import org.javarosa.core.model.instance.TreeElement;

/**
 * Reads the appearance that a field's bind carries; JavaRosa keeps such bind attributes on the
 * field's TreeElement.
 */
public class AppearanceUtils {

	/**
	 * Returns the first of the given classes whose definition begins one of the space-separated
	 * words of the field's appearance, or null when the field has no appearance or none matches.
	 */
	public static AuditFieldClass getAuditClass(final TreeElement treeElement, final AuditFieldClass[] auditClasses) {
		final String appearance = treeElement.getBindAttributeValue(null, "appearance");
		if (appearance == null) {
			return null;
		}
		// Trimming first stops split from giving an extra leading word when the appearance starts
		// with whitespace; "stat_lux_max  textAudit" gives two words.
		final String[] words = appearance.trim().split("\\s+");
		// Classes are the outer loop, so when several match, the earliest in auditClasses wins
		// whatever the word order.
		for (final AuditFieldClass auditClass : auditClasses) {
			for (final String word : words) {
				if (word.startsWith(auditClass.getClassDefinition())) {
					return auditClass;
				}
			}
		}
		return null;
	}
}
