package Adapters;

/**
 * HomeActivityNew declares a field of this type and never sets it; it holds no pages.
 */
public class SectionsPagerAdapter {
}
