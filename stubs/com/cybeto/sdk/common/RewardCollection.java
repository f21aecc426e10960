// Stand-in for the Bee7 publisher SDK (com.cybeto.sdk): the rewards one claim returns.
package com.cybeto.sdk.common;

import java.util.ArrayList;

public class RewardCollection extends ArrayList<Reward> {
}
