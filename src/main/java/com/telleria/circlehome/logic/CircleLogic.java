package com.telleria.circlehome.logic;

/**
 * The logic singleton that CircleResponseParser.getInstance hands out.
 */
public class CircleLogic extends CircleResponseParser {
}
