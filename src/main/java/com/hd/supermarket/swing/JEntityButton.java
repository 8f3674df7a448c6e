/*
 * A button that carries one object of type T, so an action listener can recover the item the
 * button stands for.
 */
package com.hd.supermarket.swing;

public class JEntityButton<T> extends JButton {

    T entity;

    public JEntityButton(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    /**
     * Returns null when the source is not a JEntityButton. The clazz argument only fixes E; the
     * entity's actual type is not checked.
     */
    public static <E> JEntityButton<E> getButton(Class<E> clazz, Object sources) {
        if (sources instanceof JEntityButton){
            return (JEntityButton<E>)sources;
        }
        return null;
    }
}
