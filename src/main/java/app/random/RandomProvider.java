package app.random;

import app.content.Checks;
import app.rng.RandomBase;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Draws from ThreadLocalRandom, so each thread uses its own generator without shared locking.
 */
public final class RandomProvider extends RandomBase {
    @Override // app.rng.RandomBase
    public final int nextRandomInt(int from, int until) {
        // until is exclusive; from >= until throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override // app.rng.RandomBase
    public final Random getRandom() {
        ThreadLocalRandom threadLocalRandomCurrent = ThreadLocalRandom.current();
        Checks.checkNotNullValue(threadLocalRandomCurrent, "current()");
        return threadLocalRandomCurrent;
    }
}
