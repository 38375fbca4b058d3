/*
 * Provides a LIFO stack on top of ArrayList in which the list's last element is the top. The Queue
 * methods and push, pop, peek and search all work at that end, and no locking is added.
 */
package oracle.xml.xquery.adapter.beabinxml.util;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.NoSuchElementException;
import java.util.Queue;

public final class UnsyncStack<T> extends ArrayList<T> implements Queue<T> {

	public UnsyncStack() {
        super();
    }
    
    public UnsyncStack(int initSize) {
        super(initSize);
    }

    @Override
    public boolean offer(T element) {
        return add(element);
    }

    /**
     * Removes and returns the top (last) element. On an empty list size() - 1 is -1, and the
     * resulting IndexOutOfBoundsException becomes a null result.
     */
    @Override
    public T poll() {
        try {
            return remove(size() - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public T remove() {
        try {
            return remove(size() - 1);
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException();
        }
    }

    @Override
    public T peek() {
        try {
            return get(size() - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public T element() {
        try {
            return get(size() - 1);
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException();
        }
    }
    
    public T push(T t) {
        offer(t);
        return t;
    }
    
    /**
     * Same removal as poll, but an empty stack throws EmptyStackException instead of returning
     * null.
     */
    public T pop() {
        try {
            return remove(size() - 1);
        } catch(IndexOutOfBoundsException e) {
            throw new EmptyStackException();
        }
    }
    
    public boolean empty() {
        return isEmpty();
    }
    
    /**
     * Gives the 1-based distance from the top of the last equal element. For [a, b, c], search(c)
     * is 3 - 2 = 1 and search(a) is 3 - 0 = 3, and an absent element gives -1.
     */
    public int search(T o) {
        int i = lastIndexOf(o);
        if (i >= 0) {
            return size() - i;
        } else {
            return -1;
        }
        
    }

}
