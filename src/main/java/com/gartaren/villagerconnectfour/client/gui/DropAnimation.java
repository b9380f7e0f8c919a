package com.gartaren.villagerconnectfour.client.gui;

/** A single disc falling into a column. */
final class DropAnimation {
  private static final long FALL_MS = 240;
  private static final long SQUASH_MS = 80;

  final int column;
  final int targetRow;
  final boolean yellow;
  private final int fromRow;
  private final long startMs;

  DropAnimation(int column, int targetRow, boolean yellow, int height, long nowMs) {
    this.column = column;
    this.targetRow = targetRow;
    this.yellow = yellow;
    // The top row is height - 1, so starting at height begins the fall one row above the board.
    this.fromRow = height;
    this.startMs = nowMs;
  }

  boolean finished(long nowMs) {
    // The fall and squash together last 320 ms.
    return nowMs - startMs >= FALL_MS + SQUASH_MS;
  }

  /** Returns {@code true} once the disc has reached its row and only the squash remains. */
  boolean landed(long nowMs) {
    return nowMs - startMs >= FALL_MS;
  }

  /** The disc's row as a float, falling from just above the board and accelerating (gravity) down to its row. */
  float rowAt(long nowMs) {
    long elapsed = nowMs - startMs;
    if (elapsed >= FALL_MS) {
      return targetRow;
    }

    float progress = elapsed / (float) FALL_MS;
    // Squaring the progress makes the fall accelerate: halfway through the time, a disc going from
    // row 6 to row 0 is at 4.5.
    return fromRow + (targetRow - fromRow) * progress * progress;
  }

  /**
   * A triangular blip after landing, rising from 0 to 1 and back to 0 over the squash period.
   */
  float squash(long nowMs) {
    long elapsed = nowMs - startMs - FALL_MS;
    if (elapsed < 0 || elapsed >= SQUASH_MS) {
      return 0.0F;
    }

    float half = SQUASH_MS / 2.0F;
    // Peaks at 1 at 40 ms after landing; 20 ms after landing gives 0.5.
    return elapsed < half ? elapsed / half : (SQUASH_MS - elapsed) / half;
  }
}
