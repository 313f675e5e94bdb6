/*
 * Wraps a list of GameTO entries as a ResTO whose getList copies them into a new ResTO list, empty
 * when games is null.
 */
package com.dorrevik.to;

import java.util.ArrayList;
import java.util.List;

public class GamesTO extends ResTO{

	public List<GameTO> games;
	
	public boolean isList() {
		return true;
	}
	
	public List<ResTO> getList() {
		if (games == null) {
			return new ArrayList<ResTO>();
		}
		List<ResTO> array = new ArrayList<ResTO>(games.size());
		for (GameTO game : games) {
			array.add(game);
		}
		return array;
	}
	
}
