// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): the rewards one claim returns.
package com.cybeto.sdk.common;

import java.util.ArrayList;

public class RewardCollection extends ArrayList<Reward> {
}
