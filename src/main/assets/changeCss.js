function changeCss(href) {
    document.getElementsByTagName("link")[0].href = href;
}
