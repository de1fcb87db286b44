package Adapters;

/**
 * Homefragment keeps one of these; it holds no data of its own.
 */
public class Modal {
}
