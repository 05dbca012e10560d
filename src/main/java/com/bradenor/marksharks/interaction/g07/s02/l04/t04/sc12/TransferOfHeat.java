package com.bradenor.marksharks.interaction.g07.s02.l04.t04.sc12;

import com.badlogic.gdx.ApplicationAdapter;

/** The engine scene of this screen: not written beyond an empty listener. */
public class TransferOfHeat extends ApplicationAdapter {
}
