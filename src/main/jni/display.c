/*
 * display.c - the LCD text: segment text (at most 10 digit positions, a '.' or ',' sharing the
 * position of the character before it) followed by the 11 status characters.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "calc.h"

/* The 10 significant digits of |v| into d and the decimal exponent of d[0]. */
static void sig(double v, char *d, int *e)
{
	char b[32];

	snprintf(b, sizeof b, "%.9e", fabs(v));
	d[0] = b[0];
	memcpy(d + 1, b + 2, 9);
	d[10] = 0;
	*e = atoi(b + 12);
}

/* Keeps the first k digits of d, rounding half up; a carry moves the exponent. */
static void keep(char *d, int *e, int k)
{
	int i, up;

	if (k >= 10)
		return;
	if (k < 0) {
		memset(d, '0', 10);
		return;
	}
	up = d[k] >= '5';
	memset(d + k, '0', 10 - k);
	for (i = k - 1; up && i >= 0; i--) {
		up = d[i] == '9';
		d[i] = up ? '0' : d[i] + 1;
	}
	if (up) {
		memmove(d + 1, d, 9);
		d[0] = '1';
		(*e)++;
	}
}

int shown_digits(const Calc *c, double v, char *d, int *e)
{
	char t[12];
	int te, dec;

	sig(v, d, e);
	if (!c->sci && *e < 10) {
		dec = *e >= 0 && c->fix > 9 - *e ? 9 - *e : c->fix;
		memcpy(t, d, 11);
		te = *e;
		keep(t, &te, te + 1 + dec);
		if (t[0] != '0' && te < 10) {
			memcpy(d, t, 11);
			*e = te;
			return te >= 0 && dec > 9 - te ? 9 - te : dec;
		}
	}
	keep(d, e, 7);
	if (*e > 99) {
		strcpy(d, "9999999000");
		*e = 99;
	}
	return -1;
}

/* Integer digits s (no sign) with a ',' between groups of three, appended to out. */
static void group(char *out, const char *s)
{
	int n = strlen(s), i;

	out += strlen(out);
	for (i = 0; i < n; i++) {
		*out++ = s[i];
		if ((n - 1 - i) % 3 == 0 && i < n - 1)
			*out++ = ',';
	}
	*out = 0;
}

/* The digit of d (exponent e) at the place 10^p. */
static char place(const char *d, int e, int p)
{
	return e - p >= 0 && e - p < 10 ? d[e - p] : '0';
}

/* |v| in the display format: FIX with groups, or SCI. */
static void number(const Calc *c, double v, char *s)
{
	char d[12], ip[12];
	int e, dec, p, n = 0;

	s[0] = 0;
	if (v == 0) {
		if (c->sci)
			strcpy(s, "0.000000 00");
		else
			snprintf(s, 16, "0.%.*s", c->fix, "000000000");
		return;
	}
	dec = shown_digits(c, v, d, &e);
	if (dec < 0) {
		snprintf(s, 16, "%c.%.6s%c%02d", d[0], d + 1, e < 0 ? '-' : ' ', abs(e) % 100);
		return;
	}
	for (p = e > 0 ? e : 0; p >= 0; p--)
		ip[n++] = place(d, e, p);
	ip[n] = 0;
	group(s, ip);
	n = strlen(s);
	s[n++] = '.';
	for (p = -1; p >= -dec; p--)
		s[n++] = place(d, e, p);
	s[n] = 0;
}

/* Digit positions of s: '.' and ',' after a character share its position. */
static int width(const char *s)
{
	int w = 0, i;

	for (i = 0; s[i]; i++)
		if (!((s[i] == '.' || s[i] == ',') && i > 0 && s[i - 1] != '.' && s[i - 1] != ','))
			w++;
	return w;
}

/* Pads s with blanks to w positions. */
static void pad(char *s, int w)
{
	int n = strlen(s);

	for (w -= width(s); w > 0; w--)
		s[n++] = ' ';
	s[n] = 0;
}

/* The number being keyed. */
static void entry(const Calc *c, char *s)
{
	int i, w;

	s[0] = 0;
	group(s, c->eint[0] ? c->eint : "0");
	strcat(s, ".");
	strcat(s, c->efrac);
	if (!c->eex)
		return;
	for (i = 0, w = 0; s[i] && w < 7; i++)
		if (!((s[i] == '.' || s[i] == ',') && i > 0))
			w++;
	while (s[i] == '.' || s[i] == ',')
		i++;
	s[i] = 0;
	pad(s, 7);
	sprintf(s + strlen(s), "%c%02d", c->eexpneg ? '-' : ' ', c->eexp);
}

/* The program-mode code of a key. */
static int pcode(int k)
{
	int d = key_digit(k);

	if (d >= 0)
		return d;
	return ((k - 10) % 4 + 1) * 10 + ((k - 10) / 4 + 1) % 10;
}

/* Line l as shown in program mode: nn- and its key codes, right-aligned in 10 positions. */
static void line(const Calc *c, int l, char *s)
{
	const Instr *in = &c->prog[l];
	char f[5][4], codes[24] = "";
	int n = 0, i, k, d;

	sprintf(s, "%02d-", l);
	if (l == 0 || l > c->nlines)
		return;
	for (i = 0; i < in->n; i++) {
		k = in->k[i];
		d = key_digit(k);
		if (i == 2 && in->k[1] == K_RDN && d >= 0) {
			sprintf(f[n++], "%d%d", d, key_digit(in->k[3]));
			break;
		}
		if (i == 2 && in->n == 4 && k == K_DOT) {
			sprintf(f[n++], ".%d", key_digit(in->k[3]));
			break;
		}
		sprintf(f[n++], d >= 0 ? "%2d" : "%02d", pcode(k));
	}
	for (i = 0; i < n; i++) {
		if (i)
			strcat(codes, n == 3 && i == 1 ? "," : " ");
		strcat(codes, f[i]);
	}
	pad(s, 10 - width(codes));
	strcat(s, codes);
}

/* The segment text before the separators are swapped; *neg set when NEG is lit. */
static void segment(const Calc *c, char *s, int *neg)
{
	char d[12];
	int e, n;

	*neg = 0;
	if (c->hold == 1) {
		line(c, c->holdline, s);
	} else if (c->hold == 2) {
		*neg = c->x < 0;
		if (c->x == 0)
			strcpy(s, "0000000000");
		else {
			sig(c->x, d, &e);
			strcpy(s, d);
		}
	} else if (c->error != E_NONE) {
		sprintf(s, "Error %d", c->error);
	} else if (c->prgm) {
		line(c, c->pc, s);
	} else if (c->entering) {
		*neg = c->eneg;
		entry(c, s);
	} else if (c->show_dow) {
		sig(c->x, d, &e);
		keep(d, &e, e + 7);
		s[0] = 0;
		for (n = e; n >= 0; n--)
			sprintf(s + strlen(s), "%c", place(d, e, n));
		strcat(s, ".");
		for (n = -1; n >= -6; n--)
			sprintf(s + strlen(s), "%c", place(d, e, n));
		pad(s, 9);
		sprintf(s + strlen(s), "%d", c->show_dow);
	} else {
		*neg = c->x < 0;
		number(c, c->x, s);
	}
}

static void swap(const Calc *c, char *s)
{
	for (; c->swapped && *s; s++)
		if (*s == '.' || *s == ',')
			*s = *s == '.' ? ',' : '.';
}

static void status(const Calc *c, int neg, char *out)
{
	int pf = c->pend.n == 1 ? c->pend.k[0] : 0;

	sprintf(out, "%d0%d%d%d%d%d%d%d%d%d", neg, !c->alg, c->alg, c->alg && c->alev > 0,
		pf == K_F, pf == K_G, c->begin, c->dmy, c->compound, c->prgm);
}

void calc_lcd(const Calc *c, char *out, int person)
{
	char s[40];
	int neg;

	segment(c, s, &neg);
	swap(c, s);
	if (person)
		sprintf(out, "%s%s", neg ? "-" : "", s);
	else {
		strcpy(out, s);
		status(c, neg, out + strlen(out));
	}
}

void calc_lcd_running(const Calc *c, char *out)
{
	strcpy(out, "running");
	status(c, 0, out + strlen(out));
}
