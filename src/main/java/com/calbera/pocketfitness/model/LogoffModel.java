package com.calbera.pocketfitness.model;

/**
 * 下发的注销信息
 *
 */

public class LogoffModel {

}
