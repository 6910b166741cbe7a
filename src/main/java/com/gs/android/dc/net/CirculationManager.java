package com.gs.android.dc.net;

import java.util.ArrayList;

/**
 * Maps an attempt number onto the host list, going round it from the start.
 */
class CirculationManager {

  /**
   * The index must not be negative and the list must not be empty; an empty list throws
   * ArithmeticException. With 3 hosts, attempts 0..4 give 0, 1, 2, 0, 1.
   */
  int nextIndex(int index, ArrayList list) {
    return index % list.size();
  }
}
