package app.export.html.item;

public final class ImageTag extends HtmlTag {
  public ImageTag(String s) {
    super("img");
    // src is the given path; alt is always the fixed text "image".
    addAttribute(new HtmlAttribute("src", s));
    addAttribute(new HtmlAttribute("alt", "image"));
  }
}
