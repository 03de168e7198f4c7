/*
 * Rejects any leaf field that maps to an AuditClass when it sits anywhere beneath a repeatable
 * group. validateGroup recurses only into non-leaf children and carries a flag that turns true at
 * the first repeatable ancestor. fieldType turns the matched AuditClass into the label used in the
 * error message.
 */
package com.torlatro.validate;

import com.torlatro.commons.utils.AppearanceUtils;

import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.instance.TreeElement;

public class InvalidRepeatedFieldsValidationCheck implements ValidationCheck {

	@Override
	public void validate(final FormDef formDef) throws ValidationException {
		final TreeElement rootElement = formDef.getMainInstance().getRoot();

		validateGroup(rootElement, false);
	}

	private void validateGroup(final TreeElement groupElement, final boolean currentlyRepeating) throws ValidationException {
		for (int i = 0, numChildren = groupElement.getNumChildren(); i < numChildren; i++) {
			final TreeElement child = groupElement.getChildAt(i);

			if (child.isLeaf()) {
				// The lookup runs for every leaf, even outside repeats, and a null result is never
				// rejected.
				final AuditClass auditClass = getAuditClass(child);

				if (currentlyRepeating &&
						auditClass != null) {
					throw new ValidationException(fieldType(auditClass) + " fields cannot be placed within a repeat group. Please move field \"" + child.getName() + "\" outside of any repeat group and try again.");
				}
			} else {
				validateGroup(child, currentlyRepeating || child.isRepeatable());
			}
		}
	}

	/**
	 * Named cases get fixed labels, and the remaining constants go to the prefix test.
	 * STREAM_MOVEMENT ("stream_accel") yields "Sensor stream", and GEN_INF_STAT_LIGHT_LEVEL
	 * ("stat_pct_lux") yields "Sensor statistic". The enum name is returned only for a definition
	 * with neither prefix.
	 */
	private String fieldType(AuditClass auditClass) {
		switch (auditClass) {
		case TEXT:
			return "Text audit";
		case AUDIO:
			return "Audio audit";
		case SPEED_VIOLATIONS_AUDIO:
			return "Speed violations audio";
		case SPEED_VIOLATIONS_LIST:
			return "Speed violations list";
		case SPEED_VIOLATIONS_COUNT:
			return "Speed violations count";
		case COMMENTS:
			return "Comments";
		default:
			final String name = auditClass.getClassDefinition();
			if (name.startsWith("stat_")) {
				return "Sensor statistic";
			} else if (name.startsWith("stream_")) {
				return "Sensor stream";
			}
			return auditClass.name();
		}
	}

	private AuditClass getAuditClass(TreeElement treeElement) {
		// The cast holds because only AuditClass constants are offered to the lookup.
		return (AuditClass) AppearanceUtils.getAuditClass(treeElement, AuditClass.values());
	}
}
