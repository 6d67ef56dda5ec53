/*
 * Yields the ints from first toward last in steps of step, as a Kotlin IntIterator. Iteration ends
 * only when the value equals last, so last must be reachable from first in whole steps.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private final int step;
    private boolean hasNextValue;
    private int next;
    private final int end;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasElements;
        if (this.step > 0) {
            if (first > last) {
                hasElements = false;
            } else {
                hasElements = true;
            }
        } else if (first < last) {
            hasElements = false;
        } else {
            hasElements = true;
        }

        this.hasNextValue = hasElements;
        // An empty progression parks next at end with the flag false, so the first nextInt throws.
        this.next = this.hasNextValue ? first : this.end;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Reaching end returns it once and clears the flag instead of adding step. This stops next
        // from stepping past end, which near Integer.MAX_VALUE would overflow.
        if (value == this.end) {
            if (!this.hasNextValue) {
                throw new NoSuchElementException();
            }

            this.hasNextValue = false;
        } else {
            this.next += this.step;
        }

        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNextValue;
    }
}
