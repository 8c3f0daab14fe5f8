/*
 * Holds banners and lesson classifications, both starting as empty lists.
 */
package com.calbera.pocketfitness.model;

import java.util.ArrayList;
import java.util.List;

public class InstructionModel {

    public List<Banner> banners = new ArrayList<>();
    public List<Classification> classification = new ArrayList<>();

}
