/*
 * Pairs a display text with a value so that the text is shown and the value is read back.
 * toJOptionArray builds these pairs by reflection from a list of objects, and equals matches
 * either the text or the value.
 */
package com.hd.supermarket.swing;

import java.lang.reflect.Field;
import java.util.List;

public class JOption {
    private String text;
    private Object value;

    public JOption() {
    }

    public JOption(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    /**
     * Reads the fields named "name" and "id" from each element.
     */
    public static JOption[] toJOptionArray(List list) {
        return toJOptionArray(list, "name", "id");
    }

    /**
     * Fields must be declared on the element's own class, because getDeclaredField does not search
     * superclasses. Values are stored as strings, so an id of 5 becomes "5". Returns null for a
     * null or empty list. A missing field, or a null text or value (whose toString throws), is
     * rethrown as a RuntimeException.
     */
    public static JOption[] toJOptionArray(List list, String textFieldName, String valueFieldName) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        JOption[] options = new JOption[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            try {
                Field field = object.getClass().getDeclaredField(textFieldName);
                field.setAccessible(true);
                Object text = field.get(object);

                field = object.getClass().getDeclaredField(valueFieldName);
                field.setAccessible(true);
                Object value = field.get(object);

                JOption option = new JOption(text.toString(), value.toString());
                options[i] = option;

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return options;
    }

    /**
     * Uses the text as the value too.
     */
    public JOption(String text) {
        this.text = text;
        this.value = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    /**
     * Throws NumberFormatException when the value is not an integer string.
     */
    public Integer getIntValue() {
        return value == null ? null : Integer.valueOf(value.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (text == null) {
            return false;
        }
        if (obj instanceof JOption) {
            return this.text.equals(((JOption) obj).text) || (this.value != null && this.value.equals(((JOption) obj).getValue()));
        } else if (obj instanceof String) {
            return this.text.equals(obj.toString()) || (this.value != null && this.value.equals(obj));
        } else if (obj == null || !obj.equals(this.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Components that display this object through toString show the text rather than the
        // value.
        return text;
    }
}
